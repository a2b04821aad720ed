/*
 * Drives the reviews screen. One test opens it from the review count on a Detail screen and checks
 * the rating bars and paging. The other builds it from an intent and checks that reviews are added
 * only on the main thread. Reviews sit in the static Opinions.opinionList and star counts in
 * Opinions.puntuacions, while pagina and link track the page fetched last.
 */
package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelletor.wombi.compara.compra.R;
import pelletor.wombi.compara.compra.Waits;

@RunWith(RobolectricTestRunner.class)
public class OpinionsTest {

    @Test
    public void reviewCountTapShowsBarsAndPagesOfReviews() throws InterruptedException {
        Detail detail = DetailTest.openFirstResult("sonix x2");
        detail.tvvaloraciones.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Opinions activity = Robolectric.buildActivity(Opinions.class, intent).setup().get();
        // pagina reaching 2 means the first review page has been parsed and link has moved on to
        // the next page.
        Waits.until(() -> activity.pagina >= 2);

        // Each bar's maximum is 173; the one-star bar shows 3 and the five-star bar 120.
        assertEquals(173, activity.rhp1.getMax());
        assertEquals(3, activity.rhp1.getProgress());
        assertEquals(120, activity.rhp5.getProgress());
        // The first page yields 12 reviews.
        assertEquals(12, Opinions.opinionList.size());
        assertEquals("12 03 2019", Opinions.opinionList.get(0).getDate());
        assertEquals("Negro", Opinions.opinionList.get(0).getVersion());
        // link now requests reviews from rstart 10, with rsort:1 kept.
        assertTrue(activity.link, activity.link.contains(",rsort:1,rstart:10&sa="));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollToPosition(11);
        Waits.until(() -> activity.pagina >= 3);
        assertTrue(activity.link, activity.link.contains(",rsort:1,rstart:20&sa="));
        // The list still holds 12 after the second page is fetched.
        assertEquals(12, Opinions.opinionList.size());

        // Several scroll events at the end while a page loads fetch that page once.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, -1);
            list.scrollBy(0, 1);
        }
        Waits.until(() -> activity.pagina >= 4);
        // The pause and idle give any duplicate fetch time to land before pagina is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, activity.pagina);
        // rstart grows by 10 per page: 10, then 20, then 30.
        assertTrue(activity.link, activity.link.contains(",rsort:1,rstart:30&sa="));
    }

    @Test
    public void reviewsReachTheListOnlyOnTheMainThread() throws InterruptedException {
        Intent intent = new Intent().putExtra("name", "Sonix X2").putExtra("baselink", "http://www.google.com/shopping/product/p01")
                .putExtra("link", "www.google.com/shopping/product/p01/reviews?hl=es&prds=pid:p01,rsort:1&sa=X&ved=0ahUKEwi");
        // Only create() runs and the looper is not idled, so posted updates stay queued.
        Robolectric.buildActivity(Opinions.class, intent).create();
        // puntuacions holding five counts shows that the background parse has run.
        for (int i = 0; i < 500 && Opinions.puntuacions.size() < 5; i++) Thread.sleep(10);
        Thread.sleep(300);
        // The parsed reviews are not in opinionList yet, because adding them waits on the main
        // thread.
        assertTrue(Opinions.opinionList.isEmpty());
        Waits.until(() -> Opinions.opinionList.size() >= 10);
    }
}
