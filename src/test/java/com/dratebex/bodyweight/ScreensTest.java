/*
 * Opens each of the nine listed screens and checks that its window shows and that it is not
 * finishing, naming the screen in any failure.
 */
package com.dratebex.bodyweight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

public class ScreensTest extends AppCase {

    @Test
    public void everyScreenOpens() {
        Class<?>[] screens = {Framework.class, MainLandingActivity.class, HeightActivity.class,
                MainReadyActivity.class, DiaryActivity.class, LandingActivity.class,
                SimulatedActivity.class, ResultSimulatedActivity.class, EndSimulatedActivity.class};
        for (Class<?> screen : screens) {
            // asSubclass throws at once if a listed class is not an Activity, so a wrong entry
            // fails loudly instead of being skipped.
            Activity activity = open(screen.asSubclass(Activity.class));
            assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView().isShown());
            assertFalse(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
