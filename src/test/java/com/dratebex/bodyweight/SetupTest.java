/*
 * Drives the setup and profile screens with taps, back presses and picker choices, then checks the
 * saved inputs, the shared Inputs.height and Counter.goBack values, the pending slide animations
 * and which screen each tap starts. Heights are chosen by picker index: the inch picker holds 49
 * values and the centimetre picker 121. Each choice is saved as the real height, the index and the
 * unit, with Inputs.height always in inches.
 */
package com.dratebex.bodyweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;

public class SetupTest extends AppCase {

    /**
     * A picker of n values runs from index 0 to n - 1, so 49 values give a maximum of 48; the
     * label is read at the expected index, not at the current value.
     */
    private static void assertPicker(NumberPicker picker, int values, int index, String shown) {
        assertEquals(values - 1, picker.getMaxValue());
        assertEquals(index, picker.getValue());
        assertEquals(shown, picker.getDisplayedValues()[index]);
    }

    @Test
    public void firstRunGoesFromWelcomeThroughHeightToTheDiary() throws Exception {
        Activity framework = launch();
        runUntilButtonsShow(framework);
        tap(framework, R.string.start);
        Activity welcome = next(framework);
        assertTrue(welcome instanceof MainLandingActivity);
        tap(welcome, R.string.next);
        Activity height = next(welcome);
        NumberPicker picker = height.findViewById(R.id.np);
        // The inch picker opens centred: index 24 of 0..48 shows 54.
        assertPicker(picker, 49, 24, "54");

        height.<RadioButton>findViewById(R.id.radioCentimeters).performClick();
        // Switching to centimetres recentres on index 60 of 0..120, which shows 140, so index 100
        // below gives 180 cm.
        assertPicker(picker, 121, 60, "140");
        pick(picker, 100);
        tap(height, R.string.next);
        assertEquals(180f, inputs().getFloat("HEIGHTREAL", -1), 0);
        assertEquals(100, inputs().getInt("HEIGHT", -1));
        assertEquals(1, inputs().getInt("HEIGHTUNIT", -1));
        // Inputs.height holds inches, so 180 cm / 2.54 = 70.87.
        assertEquals(70.87f, Inputs.height, 0.01f);

        Activity ready = next(height);
        assertTrue(ready instanceof MainReadyActivity);
        // Going back and pressing Next again must save the same 180 cm and 70.87 in, with no
        // second conversion of the stored height.
        ready.onBackPressed();
        tap(height, R.string.next);
        assertEquals(180f, inputs().getFloat("HEIGHTREAL", -1), 0);
        assertEquals(70.87f, Inputs.height, 0.01f);
        ready = next(height);
        tap(ready, R.string.next);
        assertTrue(next(ready) instanceof DiaryActivity);
    }

    @Test
    public void heightPickerRecentresOnAUnitSwitchAndRestoresASavedIndexThatFits() {
        HeightActivity height = open(HeightActivity.class);
        height.<RadioButton>findViewById(R.id.radioCentimeters).performClick();
        height.<RadioButton>findViewById(R.id.radioInches).performClick();
        // Switching units and back recentres on index 24 rather than keeping the centimetre index;
        // Inputs.height follows the shown value of 54.
        assertPicker(height.np, 49, 24, "54");
        assertEquals(54f, Inputs.height, 0);
        // In inches the picked value is stored unchanged: index 40 shows 70, so HEIGHTREAL and
        // Inputs.height are both 70, and unit 0 marks inches.
        pick(height.np, 40);
        tap(height, R.string.next);
        assertEquals(70f, inputs().getFloat("HEIGHTREAL", -1), 0);
        assertEquals(0, inputs().getInt("HEIGHTUNIT", -1));
        assertEquals(70f, Inputs.height, 0);

        // A reopened screen restores the saved index 40, which fits the 49-value picker.
        assertPicker(open(HeightActivity.class).np, 49, 40, "70");
        // Index 100 is past the inch picker's maximum of 48, so the screen falls back to the
        // centre index 24.
        prefs("HEIGHT", 100);
        assertPicker(open(HeightActivity.class).np, 49, 24, "54");
    }

    @Test
    public void backFromTheHeightScreenSlidesTheOtherWayOnce() {
        ActivityController<MainLandingActivity> welcome = Robolectric.buildActivity(MainLandingActivity.class).setup();
        HeightActivity height = open(HeightActivity.class);
        welcome.pause();
        height.onBackPressed();
        assertTrue(height.isFinishing());
        // Back from the height screen sets Counter.goBack and plays right_left_back on the height
        // screen itself.
        assertTrue(Counter.goBack);
        assertEquals(R.anim.right_left_back, shadowOf(height).getPendingTransitionEnterAnimationResourceId());

        // The resumed welcome screen also enters with right_left_back and clears goBack, so its
        // next resume uses the normal right_left slide.
        welcome.resume();
        assertEquals(R.anim.right_left_back, shadowOf(welcome.get()).getPendingTransitionEnterAnimationResourceId());
        assertEquals(false, Counter.goBack);
        welcome.pause().resume();
        assertEquals(R.anim.right_left, shadowOf(welcome.get()).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void profileTabsHeightAndWeightUnitAreSavedAtOnce() {
        LandingActivity profile = open(LandingActivity.class);
        assertTrue(profile.findViewById(R.id.containerHeight).isShown());
        tap(profile, R.string.weight);
        assertTrue(profile.findViewById(R.id.containerWeight).isShown());
        assertEquals(View.GONE, profile.findViewById(R.id.containerHeight).getVisibility());
        // The chosen tab gets border_bottom2 and the other gets border_bottom_none2.
        assertEquals(R.drawable.border_bottom2, shadowOf(profile.findViewById(R.id.weight).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.border_bottom_none2, shadowOf(profile.findViewById(R.id.height).getBackground()).getCreatedFromResId());
        tap(profile, R.string.height);
        assertTrue(profile.findViewById(R.id.containerHeight).isShown());
        assertEquals(View.GONE, profile.findViewById(R.id.containerWeight).getVisibility());

        profile.<RadioButton>findViewById(R.id.radioCentimeters).performClick();
        // The profile saves at once with no Next: clicking centimetres stores index 60 as 140 cm,
        // and picking index 100 stores 180 cm, or 70.87 in.
        assertEquals(140f, inputs().getFloat("HEIGHTREAL", -1), 0);
        assertEquals(60, inputs().getInt("HEIGHT", -1));
        pick(profile.npHeight, 100);
        assertEquals(180f, inputs().getFloat("HEIGHTREAL", -1), 0);
        assertEquals(100, inputs().getInt("HEIGHT", -1));
        assertEquals(70.87f, Inputs.height, 0.01f);

        tap(profile, R.string.weight);
        profile.<RadioButton>findViewById(R.id.radioKilo).performClick();
        assertEquals(1, inputs().getInt("WEIGHTUNIT", -1));
        // The diary opened after choosing kilograms shows the kilogram hint, so the unit is read
        // from the saved value.
        DiaryActivity diary = open(DiaryActivity.class);
        assertEquals(diary.getString(R.string.weight_kg), diary.<EditText>findViewById(R.id.weightInput).getHint());
        profile.<RadioButton>findViewById(R.id.radioPound).performClick();
        assertEquals(0, inputs().getInt("WEIGHTUNIT", -1));
    }

    @Test
    public void profileBackEndsTheProcess() {
        LandingActivity profile = open(LandingActivity.class);
        SecurityManager before = System.getSecurityManager();
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            profile.onBackPressed();
            fail("the process goes on");
        } catch (SecurityException expected) {
            // The exit status must be 1 and the process must also be marked as killed.
            assertEquals(1, exitStatus[0]);
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            // Restoring the previous manager keeps later tests from having exits blocked.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void navigationBarOpensProfileDiaryAndScan() {
        Class<?>[] screens = {DiaryActivity.class, LandingActivity.class, SimulatedActivity.class,
                ResultSimulatedActivity.class, EndSimulatedActivity.class};
        // The screens under test open with a saved height of 70.
        prefs("HEIGHTREAL", 70f);
        for (Class<?> type : screens) {
            Activity screen = open(type.asSubclass(Activity.class));
            tap(screen, R.string.profile);
            // A tab for the current screen starts nothing, so started gives null for the profile
            // tab on the profile screen and for the diary tab on the diary screen.
            assertEquals(type == LandingActivity.class ? null : LandingActivity.class.getName(), started(screen));
            tap(screen, R.string.diary);
            assertEquals(type == DiaryActivity.class ? null : DiaryActivity.class.getName(), started(screen));
            tap(screen, R.string.scan);
            // Scan starts the simulated screen only from the diary and the profile; on the three
            // scan screens it starts nothing.
            boolean scanStarts = type == DiaryActivity.class || type == LandingActivity.class;
            assertEquals(scanStarts ? SimulatedActivity.class.getName() : null, started(screen));
        }
    }
}
