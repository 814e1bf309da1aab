// The start: Robolectric hosts the app as a device would. With the stats server stand-in running
// and the scanner sound registered with Robolectric's media player (the host's part), it starts
// the manifest's launcher activity, runs the app until the launch screen's buttons show (and the
// promoted icons have loaded, for up to 10 s more), and prints what the screen shows.
// Run by the README's start command: mvn -q test-compile exec:exec@start
package com.dratebex.bodyweight.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratebex.bodyweight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Registers the scanner sound with Robolectric's media player, as a device has it. */
    public static void registerSound() {
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.dratebex.bodyweight/" + R.raw.scanner),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** The port of the stats server that the app's setting names. */
    public static int statsPort(Context context) {
        String server = context.getString(R.string.stats_server);
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }

    /** Lets the main looper's clock and real time run for about the given time. */
    public static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 100) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StatsServer server = new StatsServer(statsPort(context), StatsServer.ICONS).start();
        try {
            registerSound();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            View start = activity.findViewById(R.id.btn_start);
            for (int waited = 0; start.getVisibility() != View.VISIBLE && waited < 15000; waited += 100) {
                run(100);
            }
            for (int waited = 0; !iconsLoaded(activity, server.packages().size()) && waited < 10000; waited += 100) {
                run(100);
            }
            System.out.println("Launch screen (" + launcher.getSimpleName() + "):");
            print(activity.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    /** Whether the first amount promoted icons show an image. */
    public static boolean iconsLoaded(Activity activity, int amount) {
        int[] ids = {R.id.ib_app1, R.id.ib_app2, R.id.ib_app3, R.id.ib_app4};
        for (int i = 0; i < Math.min(amount, ids.length); i++) {
            if (((ImageButton) activity.findViewById(ids[i])).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        if (view instanceof Button) {
            System.out.println(indent + "button" + name + ": " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            System.out.println(indent + "text" + name + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageButton) {
            System.out.println(indent + "icon" + name + (((ImageButton) view).getDrawable() != null ? ": image shown" : ": no image"));
        } else if (view.getClass().getSimpleName().equals("ProgressBar")) {
            System.out.println(indent + "spinner" + name);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
