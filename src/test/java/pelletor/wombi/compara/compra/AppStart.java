/*
 * Launches the landing screen and the main screen under Robolectric with native graphics and saves
 * each one as a PNG. The landing screen is captured right after setup. The main screen is captured
 * only once its list is visible and two more seconds of looper time have passed. screenshot draws
 * the window's decor view into an ARGB bitmap and writes it at full quality.
 */
package pelletor.wombi.compara.compra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pelletor.wombi.compara.compra.activities.LandingActivity;
import pelletor.wombi.compara.compra.activities.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host, Robolectric, as the launcher would: both first screens, each drawn
 * into target/*.png. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        screenshot(Robolectric.setupActivity(LandingActivity.class), "target/landing.png");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Waits runs the main looper while it polls, so work posted from background tasks reaches
        // the screen; recyclerView is read as a static field.
        Waits.until(() -> MainActivity.recyclerView.getVisibility() == View.VISIBLE);
        long shown = System.currentTimeMillis();
        // Two more seconds of looping, counted from when the list first showed, let images and
        // later rows finish before the capture.
        Waits.until(() -> System.currentTimeMillis() - shown > 2000);
        screenshot(main, "target/main.png");
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The size is that of the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
