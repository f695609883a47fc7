package com.vellenia.immeet;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the stand-in and the app from AppStart, runs it until it settles,
 * prints each screen it opens and saves each as a PNG under target/screens. A launcher, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() {
        AppDriver driver = new AppDriver();
        driver.verbose = true;
        driver.launch(AppStart.class);
        Activity shown = null;
        int count = 0;
        // The launcher ends after 8 seconds with no new top activity. Each new screen pushes this
        // deadline back.
        long settled = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < settled) {
            Activity top = driver.current();
            if (top != shown) {
                shown = top;
                // The count prefix keeps files in opening order, for example "3-MainActivity".
                String name = ++count + "-" + top.getClass().getSimpleName();
                driver.screenshot(name);
                // saved again at each step for up to a second, so the PNG shows the screen as last seen before it goes
                driver.waitFor(() -> driver.current() != top || driver.screenshot(name) == null, 1000);
                System.out.println("screen target/screens/" + name + ".png");
                settled = System.currentTimeMillis() + 8000;
            } else {
                driver.run(1000);
            }
        }
    }
}
