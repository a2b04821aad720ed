package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelletor.wombi.compara.compra.R;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    @Test
    public void enterSearchesTypedTextAndIgnoresEmptyField() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        EditText et = activity.findViewById(R.id.et);

        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(activity).getNextStartedActivity());

        et.setText("auriculares");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), started.getComponent().getClassName());
        assertEquals("auriculares", started.getStringExtra("key"));
        assertEquals("", et.getText().toString());
    }
}
