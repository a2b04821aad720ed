/*
 * Checks that a search for "reloj", passed to SearchResult in its starting intent, ends with four
 * products in ascending price order once three result pages have been handled. It also checks what
 * the first row on screen shows. It then feeds a fourth page of hand-written HTML and expects only
 * one of its three results to be added.
 */
package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.Waits;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Test
    public void listsMatchingProductsOfThreePagesByPrice() throws Exception {
        Intent intent = new Intent().putExtra("key", "reloj");
        // setup() takes the activity through create, start and resume with this intent, so the
        // search starts before the wait below.
        SearchResult activity = Robolectric.buildActivity(SearchResult.class, intent).setup().get();
        // The assertions read state that is complete only after all three pages are handled, and
        // the test judges that by pagecounter reaching 3.
        Waits.until(() -> activity.pagecounter == 3);

        // The progress dialog must already be dismissed once loading has finished.
        assertFalse(activity.pDialog.isShowing());
        assertEquals(4, activity.itemList.size());
        assertEquals("Reloj clásico Tempo", activity.itemList.get(0).getName());
        assertEquals("Reloj deportivo Pulso GPS", activity.itemList.get(1).getName());
        assertEquals("Reloj de buceo Abismo Titanio", activity.itemList.get(2).getName());
        assertEquals("Reloj cronógrafo Aurum", activity.itemList.get(3).getName());
        assertEquals("1.990,00 €", activity.itemList.get(3).getPrice());

        // Row 0 holds the cheapest item, "Reloj clásico Tempo", so its price reads 75,00 € while
        // the last item reads 1.990,00 €.
        View row = activity.recyclerView.getLayoutManager().findViewByPosition(0);
        assertEquals("75,00 €", ((TextView) row.findViewById(R.id.price)).getText().toString());
        assertEquals("2 tiendas", ((TextView) row.findViewById(R.id.owner)).getText().toString());
        assertEquals("4,3 de 5", ((TextView) row.findViewById(R.id.stars)).getText().toString());

        // A result whose text has no "€", or nothing after it, is left out.
        MainActivityTest.showHTML(activity, "<a data-what='11' href='/e'><div><b>4,00</b> Sin euro</div></a>"
                + "<a data-what='11' href='/f'><div><b>6,00 €</b>(2)</div></a><a data-what='11' href='/a'><div><b>5,00 €</b> Fnac</div></a>");
        // Going from 3 to 4 marks the injected page as handled, and the list grows by one, from 4
        // to 5.
        Waits.until(() -> activity.pagecounter == 4);
        assertEquals(5, activity.itemList.size());
    }
}
