/*
 * Checks the launcher screen's search entry. Enter in the text field starts SearchResult with the
 * typed text as the "key" extra, and holding the microphone icon runs speech recognition into the
 * field and searches on release. touch and speak are shared with MainActivityTest: speak feeds
 * results to the latest recognizer and idles the main looper so its callbacks update the views.
 * The last test resizes the root layout to mimic the soft keyboard opening, which swaps the
 * microphone icon for a magnifier.
 */
package pelletor.wombi.compara.compra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import pelletor.wombi.compara.compra.R;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    /**
     * Builds a touch at (10,10) with zero times and meta state, which is enough for listeners that
     * only read the action.
     */
    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    static void speak(boolean partial, String text) {
        Bundle results = new Bundle();
        // Results go in as a one-item list under RESULTS_RECOGNITION, the key that recognition
        // listeners read.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of(text)));
        // Targets the most recently created recognizer, so a press must have started listening
        // first.
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        if (partial) recognizer.triggerOnPartialResults(results);
        else recognizer.triggerOnResults(results);
        // Recognition callbacks run on the main looper, so it is idled before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void enterSearchesTypedTextAndIgnoresEmptyField() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        EditText et = activity.findViewById(R.id.et);

        // Enter on an empty field starts nothing.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(activity).getNextStartedActivity());

        et.setText("auriculares");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), started.getComponent().getClassName());
        assertEquals("auriculares", started.getStringExtra("key"));
        // The field is cleared once a search starts.
        assertEquals("", et.getText().toString());
    }

    @Test
    public void heldMicrophoneFillsFieldAndReleaseSearchesSpokenText() {
        // Granting RECORD_AUDIO before setup lets the press start listening rather than ask for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        View micro = activity.findViewById(R.id.ivmicro);

        touch(micro, MotionEvent.ACTION_DOWN);
        // Partial results fill the field while the icon is held, and final results replace them.
        speak(true, "auriculares");
        assertEquals("auriculares", activity.et.getText().toString());
        speak(false, "auriculares sonix");
        assertEquals("auriculares sonix", activity.et.getText().toString());
        touch(micro, MotionEvent.ACTION_UP);

        // Release searches whatever text the field holds at that moment.
        assertEquals("auriculares sonix", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
    }

    @Test
    public void microphoneWithoutPermissionAsksForIt() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        touch(activity.findViewById(R.id.ivmicro), MotionEvent.ACTION_DOWN);
        // Without the grant, pressing the icon requests RECORD_AUDIO as the first requested
        // permission.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void withKeyboardOpenMicrophoneShowsMagnifierAndSearchesTypedText() {
        LandingActivity activity = Robolectric.setupActivity(LandingActivity.class);
        View relay = activity.findViewById(R.id.relay);
        View micro = activity.findViewById(R.id.ivmicro);
        // Status and navigation bars, 24dp and 48dp, are more than 100 px here but no keyboard.
        relay.getLayoutParams().height = relay.getRootView().getHeight() - 72 * 2;
        // At xhdpi the factor is 2, so 72 dp of bars is 144 px taken off the root height.
        relay.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // A layout that only loses the bars keeps the microb microphone drawable.
        assertEquals(R.drawable.microb, shadowOf(((android.widget.ImageView) micro).getDrawable()).getCreatedFromResId());

        // At a third of the root height, two thirds are covered, which reads as an open keyboard
        // and shows the magnifier.
        relay.getLayoutParams().height = relay.getRootView().getHeight() / 3;
        relay.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.magnifying, shadowOf(((android.widget.ImageView) micro).getDrawable()).getCreatedFromResId());

        activity.et.setText("monitor");
        // With the keyboard open, pressing the icon searches the typed text at once.
        touch(micro, MotionEvent.ACTION_DOWN);
        assertEquals("monitor", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
    }
}
