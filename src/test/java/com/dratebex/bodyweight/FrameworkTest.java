/*
 * Launches the app through its launcher intent against a local `StatsServer` listening on
 * `Start.statsPort`. `Start.run` then advances time to check the launch wait, the report sent to
 * the server, the promoted-app icons and the start and share buttons. A server is started only in
 * tests that need one, and it is stopped after each test. Results reach the screen through the
 * static `Framework` and `Stats` fields, which `AppCase` resets before each test.
 */
package com.dratebex.bodyweight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.dratebex.bodyweight.host.Start;
import com.dratebex.bodyweight.host.StatsServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

public class FrameworkTest extends AppCase {
    /**
     * Prefix of the store page that both promoted-app taps and the share text are expected to
     * point to.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Stays null in tests that run with no server, so `stopServer` skips it.
     */
    private StatsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void startServer(File icons) throws Exception {
        // The server answers from the given icon folder and records each report and the packages
        // it promoted.
        server = new StatsServer(Start.statsPort(RuntimeEnvironment.getApplication()), icons).start();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void launchScreenShowsButtonsAfterItsWait() throws Exception {
        startServer(StatsServer.ICONS);
        Activity activity = launch();
        // At launch the progress bar and text are shown, and the note and interstitial are already
        // created.
        assertTrue(shown(activity, R.id.progressBar2));
        assertTrue(shown(activity, R.id.textView));
        assertNotNull(SavedNotes.note1);
        assertNotNull(InterstitialHandler.mInterstitialAd);
        // Kept so the second launch below can be checked to reuse the same note.
        Note note = SavedNotes.note1;

        // After 4 s the buttons are still hidden; `runUntilButtonsShow` then allows up to 7 s
        // more.
        Start.run(4000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_start).getVisibility());
        runUntilButtonsShow(activity);
        assertTrue(shown(activity, R.id.btn_start));
        assertTrue(shown(activity, R.id.btn_share));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textView).getVisibility());

        // the report reached the stats server with the app's ids; the sound is made once a process
        List<String> reports = server.reports;
        // Exactly one report arrives, and its query carries the package, id and key encoded as
        // `Stats.ex` builds them.
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("pkg=com.dratebex.bodyweight&id=3yjdp&key=140_xj9CTgDVHfI"));
        launch();
        assertTrue(note == SavedNotes.note1);
    }

    @Test
    public void promotedAppsShowTheServersIconsAndOpenTheirStorePages() throws Exception {
        startServer(StatsServer.ICONS);
        Activity activity = launch();
        int[] ids = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3};
        // Polls in 100 ms steps until three icons have loaded, failing after 10 s.
        for (int waited = 0; !Start.iconsLoaded(activity, ids.length); waited += 100) {
            assertTrue("icons loaded within 10 s", waited < 10000);
            Start.run(100);
        }
        List<String> packages = server.packages();
        assertEquals(3, Framework.iconsAmount);
        // The routing address is the host line the server answered with: loopback plus the stats
        // port.
        assertEquals("127.0.0.1:" + Start.statsPort(activity), Stats.getRoutingIp(activity));
        assertTrue(shown(activity, R.id.row1));
        assertTrue(shown(activity, R.id.row2));
        // Three apps fill both rows, and the fourth button is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.ib_app4).getVisibility());
        for (int i = 0; i < ids.length; i++) {
            ImageButton icon = activity.findViewById(ids[i]);
            assertTrue(icon.isShown());
            Bitmap served = BitmapFactory.decodeFile(new File(StatsServer.ICONS, packages.get(i) + ".png").getPath());
            Bitmap shownImage = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            // One pixel of the served file is compared with the shown bitmap to check that each
            // package's icon landed on the button in that position.
            assertEquals(packages.get(i), served.getPixel(1, 1), shownImage.getPixel(1, 1));
        }

        // Tapping the second icon opens, with `ACTION_VIEW`, the store page of the second served
        // package.
        activity.findViewById(R.id.ib_app2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(STORE + packages.get(1), view.getDataString());
    }

    @Test
    public void aServerWithNoAppsShowsNoIcons() throws Exception {
        // An empty folder makes the server answer with no packages. The loop waits for
        // `iconsAmount` to leave the -1 set by `AppCase`, then waits 500 ms more for the layout to
        // react.
        startServer(folder.newFolder("none"));
        Activity activity = launch();
        for (int waited = 0; Framework.iconsAmount == -1; waited += 100) {
            assertTrue("answer within 5 s", waited < 5000);
            Start.run(100);
        }
        Start.run(500);
        assertEquals(0, Framework.iconsAmount);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout2).getVisibility());
        assertNull(((ImageButton) activity.findViewById(R.id.ib_app1)).getDrawable());
    }

    @Test
    public void noServerLeavesTheIconHostUnknown() throws Exception {
        Activity activity = launch();
        Start.run(1500);
        assertEquals("0.0.0.0", Stats.getRoutingIp(activity));
        assertEquals(-1, Framework.iconsAmount);
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayout2).getVisibility());
        assertTrue(shown(activity, R.id.progressBar2));
    }

    @Test
    public void shareSendsTheTextAndTheAppsStorePage() throws Exception {
        Activity activity = launch();
        runUntilButtonsShow(activity);
        // The share intent carries plain text: `share_text`, a space, then the store page of the
        // app's own package.
        activity.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.share_text) + " " + STORE + "com.dratebex.bodyweight",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startOpensTheWelcomeScreenFirstAndTheDiaryOnceAHeightIsSaved() throws Exception {
        Activity activity = launch();
        runUntilButtonsShow(activity);
        // With no saved height, start opens the welcome screen and sets `Counter.fromFrame`. Once
        // `HEIGHTREAL` is saved, it opens the diary instead.
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(MainLandingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Counter.fromFrame);

        prefs("HEIGHTREAL", 70f);
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals(DiaryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
