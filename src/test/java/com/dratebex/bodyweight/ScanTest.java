/*
 * Drives the simulated fingerprint scan. A scan button on the diary or profile screen fills the
 * `Counter` range from the saved height. `SimulatedActivity` moves a laser while the fingerprint
 * is held, and `ResultSimulatedActivity` shows a guess that greater or less answers narrow over
 * three rounds. `EndSimulatedActivity` then saves the final guess to the diary. All rounds share
 * the static `Counter` fields, which `AppCase` resets, so tests set them directly when they open a
 * later screen alone.
 */
package com.dratebex.bodyweight;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class ScanTest extends AppCase {

    private static void touch(Activity scan, int action) {
        // Sends one touch with the given action at (10, 10) to the fingerprint image.
        scan.findViewById(R.id.imageView11).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static long vibrated() {
        // Total milliseconds the app has vibrated so far, as recorded by the vibrator shadow.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    private static int image(Activity activity, int id) {
        // Resource id the image's drawable was created from, used to tell the fingerprint and
        // sound icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Holds the fingerprint until the laser reaches the bottom; returns the result screen. */
    private static Activity sweep(Activity scan) throws Exception {
        touch(scan, MotionEvent.ACTION_DOWN);
        // Two seconds of looper time is more than enough for the laser to reach the bottom and
        // open the result screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(scan);
    }

    @Test
    public void scanFromTheDiaryTakesTheHeightsRowAndFromTheProfileBlendsTwoRows() {
        // With no height saved, the diary's scan sets the range to 10–48.
        DiaryActivity diary = open(DiaryActivity.class);
        tap(diary, R.string.scan);
        assertEquals(SimulatedActivity.class.getName(), started(diary));
        assertEquals(10, Counter.minValue, 0);
        assertEquals(48, Counter.maxValue, 0);

        // With `HEIGHTREAL` 70 the range is 115–210 lb. The average is the midpoint, (115+210)/2 =
        // 162.5, and `avgValue2` is that in kilograms, 162.5 × 0.453592 ≈ 73.71.
        prefs("HEIGHTREAL", 70f);
        tap(diary, R.string.scan);
        assertEquals(SimulatedActivity.class.getName(), started(diary));
        assertEquals(115, Counter.minValue, 0);
        assertEquals(210, Counter.maxValue, 0);
        assertEquals(162.5, Counter.avgValue, 0);
        assertEquals(73.71, Counter.avgValue2, 0.001);

        // The profile screen blends two rows, 86% of one and 14% of the other. This gives a
        // minimum of 103.2 + 16.1 = 119.3, a maximum of 184.9 + 29.4 = 214.3, and a midpoint of
        // 166.8.
        prefs("HEIGHTREAL", 180f);
        prefs("HEIGHT", 100);
        prefs("HEIGHTUNIT", 1);
        LandingActivity profile = open(LandingActivity.class);
        tap(profile, R.string.scan);
        assertEquals(SimulatedActivity.class.getName(), started(profile));
        assertEquals(120 * 0.86 + 115 * 0.14, Counter.minValue, 0.001);
        assertEquals(215 * 0.86 + 210 * 0.14, Counter.maxValue, 0.001);
        assertEquals(166.8, Counter.avgValue, 0.001);
    }

    @Test
    public void threeAnswersNarrowTheGuessAndSaveStoresItInTheDiary() throws Exception {
        prefs("HEIGHTREAL", 70f);
        DiaryActivity diary = open(DiaryActivity.class);
        tap(diary, R.string.scan);
        Activity scan = next(diary);
        // The header counts rounds, so the first scan shows 1/3.
        assertEquals("1/3", text(scan, R.id.headerCounter));
        View laser = scan.findViewById(R.id.imageView12);
        float top = laser.getY();
        // Pressing shows the laser, switches to the lit fingerprint, starts the sound and vibrates
        // for 100 ms.
        touch(scan, MotionEvent.ACTION_DOWN);
        assertTrue(laser.isShown());
        assertEquals(R.drawable.fingerprinton, image(scan, R.id.imageView11));
        assertTrue(SavedNotes.note1.sound.isPlaying());
        assertEquals(100, vibrated());
        // The laser moves 5 px at once and then every 20 ms: +5 after 1 ms, still +5 at 20 ms, and
        // +10 at 21 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(top + 5, laser.getY(), 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(19));
        assertEquals(top + 5, laser.getY(), 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(top + 10, laser.getY(), 0);
        // Mid-sweep, no screen has been started yet.
        assertNull(started(scan));
        // The rest of the sweep ends the sound and opens the result screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity result = next(scan);
        assertFalse(SavedNotes.note1.sound.isPlaying());

        assertEquals("1/3", text(result, R.id.headerCounter));
        assertEquals("162.5", text(result, R.id.estimation));
        assertEquals(result.getString(R.string.pound), text(result, R.id.estimationUnit));
        // Each answer halves the range around the guess. "Greater" gives (162.5+210)/2 = 186.25,
        // "less" gives (162.5+186.25)/2 = 174.375, and the final "greater" gives
        // (174.375+186.25)/2 = 180.3125.
        tap(result, R.string.greater);
        scan = next(result);
        assertEquals("2/3", text(scan, R.id.headerCounter));
        result = sweep(scan);
        assertEquals("186.25", text(result, R.id.estimation));
        tap(result, R.string.less);
        result = sweep(next(result));
        assertEquals("3/3", text(result, R.id.headerCounter));
        tap(result, R.string.greater);
        assertEquals(180.3125, Counter.avgValue, 0.0001);

        // The end screen shows a value from 178.5 up to the final average, with the unit on a
        // second line.
        Activity end = next(result);
        assertTrue(end instanceof EndSimulatedActivity);
        String[] shown = text(end, R.id.caliWeight).split("\n");
        float guess = Float.parseFloat(shown[0]);
        assertTrue(shown[0], guess >= 178.5f && guess <= 180.32f);
        assertEquals(end.getString(R.string.pound), shown[1]);
        // Saving resets the round counter to 1 and the average to 0. The diary it opens shows the
        // saved value in its newest row.
        tap(end, R.string.save);
        assertEquals(1, Counter.counterCalibration);
        assertEquals(0, Counter.avgValue, 0);
        Activity saved = next(end);
        assertTrue(saved instanceof DiaryActivity);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = saved.<TableLayout>findViewById(R.id.table).getChildAt(1);
        assertEquals(shown[0] + "\n" + end.getString(R.string.pound), ((TextView) row.findViewById(R.id.weight)).getText().toString());
    }

    @Test
    public void liftingEarlyCancelsAndMuteSilencesTheScan() throws Exception {
        // Lifting after 200 ms hides the laser and returns it to the top, restores the fingerprint
        // image and stops the sound. Even after 2 s no result screen starts.
        SimulatedActivity scan = open(SimulatedActivity.class);
        View laser = scan.findViewById(R.id.imageView12);
        float top = laser.getY();
        touch(scan, MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(scan, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, laser.getVisibility());
        assertEquals(top, laser.getY(), 0);
        assertEquals(R.drawable.fingerprint, image(scan, R.id.imageView11));
        assertFalse(SavedNotes.note1.sound.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(started(scan));

        assertEquals(R.drawable.soundon, image(scan, R.id.soundOn));
        // The sound button sets `Counter.soundOff` and restarts the scan screen, which shows the
        // muted icon. A press then makes no sound and no vibration, but the sweep still reaches
        // the result.
        scan.findViewById(R.id.soundOn).performClick();
        assertTrue(Counter.soundOff);
        assertTrue(scan.isFinishing());
        Activity muted = next(scan);
        assertEquals(R.drawable.muted, image(muted, R.id.soundOn));
        long before = vibrated();
        touch(muted, MotionEvent.ACTION_DOWN);
        assertFalse(SavedNotes.note1.sound.isPlaying());
        assertEquals(before, vibrated());
        assertTrue(sweep(muted) instanceof ResultSimulatedActivity);
    }

    @Test
    public void kilogramsShowTheGuessInKilogramsAndSaveItInPounds() throws Exception {
        prefs("WEIGHTUNIT", 1);
        // With kilograms selected the result shows `avgValue2`, and the end screen's guess falls
        // between 72.97 and 73.71.
        Counter.avgValue = 162.5f;
        Counter.avgValue2 = 73.71f;
        Activity result = open(ResultSimulatedActivity.class);
        assertEquals("73.71", text(result, R.id.estimation));
        assertEquals(result.getString(R.string.kilogram), text(result, R.id.estimationUnit));

        Activity end = open(EndSimulatedActivity.class);
        String[] shown = text(end, R.id.caliWeight).split("\n");
        float kilograms = Float.parseFloat(shown[0]);
        assertTrue(shown[0], kilograms >= 72.97f && kilograms <= 73.71f);
        assertEquals(end.getString(R.string.kilogram), shown[1]);
        tap(end, R.string.save);
        String pounds = DatabaseManager.readData(new DatabaseManager(end).getReadableDatabase()).get(0)[1];
        // The stored pounds are the shown kilograms divided by 0.453592 and cut to two decimals.
        // For 73.71 that is 162.5055, which becomes 162.5.
        assertEquals((int) (kilograms / 0.453592 * 100) / 100.0, Double.parseDouble(pounds), 0);

        // Going back from the end screen resets the round counter to 1 and returns to the diary.
        Counter.counterCalibration = 3;
        end.onBackPressed();
        assertEquals(1, Counter.counterCalibration);
        assertEquals(DiaryActivity.class.getName(), started(end));
    }

    @Test
    public void bannersAndTheInterstitialCountdown() {
        // Each of the five screens shows an `AdView` banner.
        Class<?>[] screens = {DiaryActivity.class, LandingActivity.class, SimulatedActivity.class,
                ResultSimulatedActivity.class, EndSimulatedActivity.class};
        for (Class<?> type : screens) {
            View banner = open(type.asSubclass(Activity.class)).findViewById(R.id.adView);
            assertTrue(type.getSimpleName(), banner instanceof AdView && banner.isShown());
        }

        // Interstitial countdown. Opening the scan screen keeps `counter` at 1 and clears
        // `fromFrame`, and the result screen lowers `counter` to 0. The next scan screen then sets
        // `adNotAgain` with the interstitial loaded. With `ads` at 1, the diary clears
        // `adNotAgain` while `counter` stays 0, and the profile screen sets it again.
        Counter.counter = 1;
        Counter.adNotAgain = false;
        Counter.fromFrame = true;
        open(SimulatedActivity.class);
        assertEquals(1, Counter.counter);
        assertFalse(Counter.fromFrame);
        open(ResultSimulatedActivity.class);
        assertEquals(0, Counter.counter);
        assertFalse(Counter.adNotAgain);
        open(SimulatedActivity.class);
        assertTrue(Counter.adNotAgain);
        assertTrue(InterstitialHandler.mInterstitialAd.isLoaded());
        Counter.ads = 1;
        open(DiaryActivity.class);
        assertFalse(Counter.adNotAgain);
        assertEquals(0, Counter.counter);
        open(LandingActivity.class);
        assertTrue(Counter.adNotAgain);
    }
}
