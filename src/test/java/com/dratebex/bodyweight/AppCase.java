package com.dratebex.bodyweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dratebex.bodyweight.host.Start;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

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

    /** The preferences where the app keeps the height and the units. */
    static SharedPreferences inputs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("INPUTS", 0);
    }

    static void prefs(String key, float value) {
        inputs().edit().putFloat(key, value).commit();
    }

    static void prefs(String key, int value) {
        inputs().edit().putInt(key, value).commit();
    }

    /** Starts the manifest's launcher activity, as the device's launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Framework.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Framework.class, intent).setup().get();
    }

    static void runUntilButtonsShow(Activity activity) throws Exception {
        for (int waited = 0; activity.findViewById(R.id.btn_start).getVisibility() != View.VISIBLE; waited += 100) {
            assertTrue("buttons shown within 7 s", waited < 7000);
            Start.run(100);
        }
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

    /** Taps the shown view whose text is the given string, as a user would. */
    static void tap(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && ((TextView) view).getText().toString().equals(activity.getString(text))) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no shown view says " + activity.getString(text));
    }

    /** Turns the picker to the index, as a user's swipe does. */
    static void pick(NumberPicker picker, int index) {
        int old = picker.getValue();
        picker.setValue(index);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, index);
    }

    /** The class name of the activity that the given one started last, or null. */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
