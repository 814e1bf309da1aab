package com.dratebex.bodyweight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dratebex.bodyweight.host.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Runs each test on the app as a new process has it: the static state it keeps is reset and the
 * scanner sound is registered with the host's media player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @Before
    public void newProcess() throws Exception {
        Counter.counterCalibration = 1;
        Counter.avgValue = Counter.maxValue = Counter.minValue = Counter.avgValue2 = 0;
        Counter.heightUnits = Counter.weightUnits = 0;
        Counter.soundOff = Counter.fromFrame = Counter.showMeasured = Counter.goBack = false;
        Counter.scanOrEvaluation = true;
        Counter.firstInit = false;
        Counter.ads = 3;
        Counter.counter = 0;
        Counter.adNotAgain = false;
        Framework.APP1_PKG = Framework.APP2_PKG = Framework.APP3_PKG = Framework.APP4_PKG = "";
        Framework.iconsAmount = -1;
        Stats.routingIp = "0.0.0.0";
        Inputs.height = 70.8661f;
        SavedNotes.note1 = null;
        InterstitialHandler.mInterstitialAd = null;
        setStatic(DiaryActivity.class, "statisticSelection", 1);
        setStatic(DiaryActivity.class, "goToStatistic", false);
        setStatic(SimulatedActivity.class, "first", false);
        Start.registerSound();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates, starts and resumes the activity. */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that the given one started last, with the intent it was started with. */
    static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
