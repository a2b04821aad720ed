package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    public void reviewCountTapShowsBarsAndPagesOfReviews() {
        Detail detail = DetailTest.openFirstResult("sonix x2");
        detail.tvvaloraciones.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Opinions activity = Robolectric.buildActivity(Opinions.class, intent).setup().get();
        Waits.until(() -> activity.pagina >= 2);

        assertEquals(173, activity.rhp1.getMax());
        assertEquals(3, activity.rhp1.getProgress());
        assertEquals(120, activity.rhp5.getProgress());
        assertEquals(12, Opinions.opinionList.size());
        assertEquals("12 03 2019", Opinions.opinionList.get(0).getDate());
        assertEquals("Negro", Opinions.opinionList.get(0).getVersion());
        assertTrue(activity.link, activity.link.contains(",rsort:1,rstart:10&sa="));

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollToPosition(11);
        Waits.until(() -> activity.pagina >= 3);
        assertTrue(activity.link, activity.link.contains(",rsort:1,rstart:20&sa="));
        assertEquals(12, Opinions.opinionList.size());
    }
}
