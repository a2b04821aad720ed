/*
 * Exercises MainActivity, whose results sit in static lists and views (itemList, amazonItemList,
 * recyclerView, avi) shared across the process. The @Before method clears both lists, starts the
 * activity as the launcher would and waits for the bestseller grid, so each test begins with items
 * shown and the spinner hidden. submit sends a query through the search bar and waits for
 * pagecounter to reach 3. showHTML reaches the private JSHtmlInterface bridge by reflection to
 * feed a page directly. The tests cover the grid, the countdown, result parsing and paging, the
 * sort dialog with its stored value, and voice input.
 */
package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.Waits;
import pelletor.wombi.compara.compra.objects.AmazonItem;
import pelletor.wombi.compara.compra.objects.Item;
import pelletor.wombi.compara.compra.tools.Shared;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity;

    @Before
    public void startAsLauncher() {
        // The lists are static and outlive each test, so they are emptied before a new activity
        // fills them.
        MainActivity.itemList.clear();
        MainActivity.amazonItemList.clear();
        activity = Robolectric.setupActivity(MainActivity.class);
        // While its last item is fully visible the grid loads more on its own and shows the
        // spinner again, so wait until the spinner is hidden.
        Waits.until(() -> !MainActivity.amazonItemList.isEmpty() && MainActivity.avi.getVisibility() == View.INVISIBLE);
    }

    /**
     * Collects names in list order so that a whole ordering can be compared as one List.
     */
    static List<String> names(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item item : items) names.add(item.getName());
        return names;
    }

    /** Hands a page's HTML to the activity's JSBridge object, as its hidden WebView does. */
    static void showHTML(Object activity, String html) throws Exception {
        // The first declared constructor is used, so the bridge class must have only one; the
        // activity is its argument, as an inner class constructor takes its enclosing instance.
        Constructor<?> constructor = Class.forName(activity.getClass().getName() + "$JSHtmlInterface").getDeclaredConstructors()[0];
        // setAccessible lets the constructor be called even though it need not be public.
        constructor.setAccessible(true);
        Object bridge = constructor.newInstance(activity);
        bridge.getClass().getMethod("showHTML", String.class).invoke(bridge, html);
    }

    void submit(String query) {
        // Passing true submits the query, as pressing search would.
        activity.searchBar.setQuery(query, true);
        // The >= lets the wait end even if a further page has already been counted.
        Waits.until(() -> activity.pagecounter >= 3);
    }

    @Test
    public void bestsellersGridOpensTaggedLinkAndLoadsMore() {
        assertEquals(View.INVISIBLE, MainActivity.avi.getVisibility());
        assertEquals(2, ((GridLayoutManager) MainActivity.recyclerView.getLayoutManager()).getSpanCount());
        for (int i = 0; i < MainActivity.recyclerView.getChildCount(); i++) {
            View row = MainActivity.recyclerView.getChildAt(i);
            String rating = MainActivity.amazonItemList.get(MainActivity.recyclerView.getChildAdapterPosition(row)).getRating();
            // Expected stars are the first word of the rating with its comma turned into a point,
            // so "4,5 de 5" gives 4.5 and an empty rating gives 0.
            float stars = rating.isEmpty() ? 0 : Float.parseFloat(rating.split(" ")[0].replace(",", "."));
            // The rating text is the failure message, and a tolerance of 0.26 allows the bar to
            // round.
            assertEquals(rating, stars, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0.26f);
        }
        AmazonItem first = MainActivity.amazonItemList.get(0);
        MainActivity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tile opens the Amazon host plus its link, with &linkCode=ll1&tag=... appended, so the
        // link must already carry a query.
        assertEquals("http://www.amazon.es" + first.getLink() + "&linkCode=ll1&tag=AFFILIATE_TAG",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(first.getLink().startsWith("/dp/"));

        int shown = MainActivity.amazonItemList.size();
        // The ultimasofertas button loads another batch of bestsellers.
        activity.findViewById(R.id.ultimasofertas).performClick();
        Waits.until(() -> MainActivity.amazonItemList.size() > shown && MainActivity.avi.getVisibility() == View.INVISIBLE);
        int more = MainActivity.amazonItemList.size();
        // Bringing the last tile into view triggers another load without any tap.
        MainActivity.recyclerView.scrollToPosition(more - 1);
        Waits.until(() -> MainActivity.amazonItemList.size() > more);
    }

    @Test
    public void countdownShowsTimeLeftThenDone() {
        // One second of fake time lets the countdown tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        String left = activity.tvultimas.getText().toString();
        // Hours, minutes and seconds are unpadded; the diff check covers a countdown already under
        // a second when the test starts.
        assertTrue(left, left.matches("QUEDAN: \\d+:\\d+:\\d+") || activity.diff < 1000);
        // A day of fake time runs the countdown past its end, after which it shows done!.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.DAYS);
        assertEquals("done!", activity.tvultimas.getText().toString());

        // Worked example: 3725000 ms is 3725 s, which is 1 h, then 2 min (120 s), then 5 s, shown
        // as QUEDAN: 1:2:5.
        activity.new MyCount(3725000, 1000).onTick(3725000);
        assertEquals("QUEDAN: 1:2:5", activity.tvultimas.getText().toString());
    }

    @Test
    public void searchBarListsResultsInStoredOrderAndPagesOnScroll() {
        submit("os");
        // The six results keep the order in which they were stored, not an order by name or price.
        assertEquals(List.of("Peluche Oso Suave", "Cama para perro Nube", "Bloques de construcción Ciudad",
                "Auriculares inalámbricos Sonix X2", "Teclado mecánico Clix Pro", "Consola Portátil Nexo"), names(MainActivity.itemList));
        Item single = MainActivity.itemList.get(0);
        // A single-shop result keeps the shop name as owner, and trim drops its trailing space.
        assertEquals("Amazon.es", single.getOwner().trim());
        // pricetocompare holds the parsed 12.99, the number that sorting uses.
        assertEquals(12.99f, single.getPricetocompare(), 0.001f);
        // A result sold in several shops has their count as owner.
        assertEquals("2 tiendas", MainActivity.itemList.get(1).getOwner());

        // Reaching the last row fetches the next page, and the list stays at 6, so that page adds
        // nothing here.
        MainActivity.recyclerView.scrollToPosition(5);
        Waits.until(() -> activity.pagecounter >= 4 && MainActivity.avi.getVisibility() == View.INVISIBLE);
        assertEquals(6, MainActivity.itemList.size());
    }

    @Test
    public void chainedPageGetsTheNextTwentyAndScrollingLoadsOnePageAtATime() {
        submit("a");
        // The query "a" lists 26 rows once pagecounter reaches 3.
        assertEquals(26, MainActivity.itemList.size());

        MainActivity.recyclerView.scrollToPosition(25);
        Waits.until(() -> activity.pagecounter >= 4 && MainActivity.avi.getVisibility() == View.INVISIBLE);
        // Repeated small scrolls at the end must start only one more page load.
        for (int i = 0; i < 3; i++) {
            MainActivity.recyclerView.scrollBy(0, -1);
            MainActivity.recyclerView.scrollBy(0, 1);
        }
        Waits.until(() -> activity.pagecounter >= 5 && MainActivity.avi.getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly 5 after idling shows that the extra scroll events started a single load.
        assertEquals(5, activity.pagecounter);
    }

    @Test
    public void sortDialogStoresOrderAndSearchesAgain() {
        submit("os");
        // Each row is {dialog option id name, value stored under sort, first result}: 0 default, 1
        // stars, 2 lowest price, 3 highest price.
        String[][] orders = {{"predeterminado", "0", "Auriculares inalámbricos Sonix X2"}, {"estrellas", "1", "Bloques de construcción Ciudad"},
                {"menor", "2", "Peluche Oso Suave"}, {"mayor", "3", "Consola Portátil Nexo"}};
        for (String[] order : orders) {
            activity.findViewById(R.id.sort).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Option views are found from their id name through getIdentifier.
            dialog.findViewById(activity.getResources().getIdentifier(order[0], "id", activity.getPackageName())).performClick();
            // Choosing an option closes the dialog, stores its value and runs the search again.
            assertFalse(dialog.isShowing());
            assertEquals(order[1], Shared.get(activity, "sort"));
            Waits.until(() -> activity.pagecounter >= 3);
            assertEquals(order[2], MainActivity.itemList.get(0).getName());
        }

        activity.findViewById(R.id.sort).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing the app sends text that ends with the package name as the id parameter.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=pelletor.wombi.compara.compra"));
        dialog.findViewById(R.id.cancelar).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getsortMapsStoredOrderAndSharedStoresValues() {
        // Right after startup getsort gives lowest price first, the same fragment as stored value
        // 2.
        assertEquals("&tbs=p_ord:p", activity.getsort());
        // Stored values map to fragments: 1 gives rv, 2 gives p and 3 gives pd, while 0 and the
        // unknown 9 add nothing.
        String[][] cases = {{"0", ""}, {"1", "&tbs=p_ord:rv"}, {"2", "&tbs=p_ord:p"}, {"3", "&tbs=p_ord:pd"}, {"9", ""}};
        for (String[] c : cases) {
            Shared.set(activity, "sort", c[0]);
            assertEquals(c[1], activity.getsort());
        }
        // After clearall, get returns an empty string and getsort adds no fragment.
        Shared.clearall(activity);
        assertEquals("", Shared.get(activity, "sort"));
        assertEquals("", activity.getsort());
    }

    @Test
    public void resultTextGivesShopNameOrStoreCount() throws Exception {
        activity.pagecounter = 5;
        // Of these six anchors, the test expects three rows, from /a, /b and /c in that order.
        String html = "<a data-what='11' href='/e'><div><b>4,00</b> Sin euro</div></a>"
                + "<a data-what='11' href='/f'><div><b>6,00 €</b>(2)</div></a>"
                + "<a data-what='11' href='/a'><div><b>5,00 €</b> MediaMarkt (12)</div></a>"
                + "<a data-what='11' href='/b'><div><b>7,50 €</b> 12 tiendas</div></a>"
                + "<a data-what='11' href='/c'><div><b>9,00 €</b> Antes 3 tiendas</div></a>"
                + "<a data-what='11' href='/d'><div><b>consultar</b> desde 3 € Fnac</div></a>";
        showHTML(activity, html);
        Waits.until(() -> MainActivity.itemList.size() == 3);
        // The shop name is kept up to the bracketed count, trailing space included.
        assertEquals("MediaMarkt ", MainActivity.itemList.get(0).getOwner());
        assertEquals("12 tiendas", MainActivity.itemList.get(1).getOwner());
        // The text "Antes 3 tiendas" becomes Varias tiendas, not a count.
        assertEquals("Varias tiendas", MainActivity.itemList.get(2).getOwner());
    }

    @Test
    public void heldMicrophoneShowsPartialTextAndReleaseSubmitsIt() {
        View micro = activity.findViewById(R.id.ivmicro);
        // Without RECORD_AUDIO the press only requests it.
        LandingActivityTest.touch(micro, MotionEvent.ACTION_DOWN);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        LandingActivityTest.touch(micro, MotionEvent.ACTION_UP);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        LandingActivityTest.touch(micro, MotionEvent.ACTION_DOWN);
        LandingActivityTest.speak(true, "reloj");
        assertEquals("reloj", activity.searchBar.getQuery().toString());
        // Partial text fills the search bar without submitting, so no results are listed yet.
        assertTrue(MainActivity.itemList.isEmpty());
        // Release submits the spoken query, which lists four watches.
        LandingActivityTest.touch(micro, MotionEvent.ACTION_UP);

        Waits.until(() -> activity.pagecounter >= 3);
        assertEquals(List.of("Reloj clásico Tempo", "Reloj deportivo Pulso GPS", "Reloj de buceo Abismo Titanio", "Reloj cronógrafo Aurum"),
                names(MainActivity.itemList));
    }
}
