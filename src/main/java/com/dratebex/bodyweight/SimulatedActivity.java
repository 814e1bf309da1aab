/*
 * Runs a simulated fingerprint scan screen. Holding the fingerprint image shows a laser line that
 * a static Handler moves down in steps until it reaches a fixed limit, and then the result screen
 * opens. Lifting the finger cancels the sweep and resets the laser. The navigation methods and the
 * back button reset the shared Counter scan fields before opening another screen. onResume redraws
 * the sound icon and the calibration header, and decides from Counter fields whether an
 * interstitial ad is shown.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SimulatedActivity extends AppCompatActivity {

    /**
     * Current laser Y in pixels. Each press sets it to the laser view's layout top, and each tick
     * adds 5.
     */
    private static int laserPosY;
    ImageView imageView;
    /**
     * Static, so the sweep runnable is posted to and removed from one queue for every instance.
     */
    private static final Handler handler = new Handler();
    ImageView laserView;
    ImageView fingerprintView;
    private  static int firstMaxY;
    private  static int firstPosY;
    private  static int maxY;
    /**
     * Set on the first press only. Because these fields are static, firstMaxY and firstPosY keep
     * that press's values for later presses and later instances.
     */
    private  static boolean first;
    private Context ctx;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_simulated);
        ctx = this;
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        imageView = findViewById(R.id.imageView);
        fingerprintView = findViewById(R.id.imageView11);
        fingerprintView.setOnTouchListener(touch);
        laserView = findViewById(R.id.imageView12);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void pageSimulated(View v) {

    }

    /**
     * Clears the calibration state (counter back to 1, min, max and average to 0, scan mode on).
     * fromFrame true makes this class's onResume skip the ad branch once.
     */
    public void pageProfile(View v) {
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;
        Intent intentSelected = new Intent(this, LandingActivity.class);
        startActivity(intentSelected);
    }

    public void pageDiary(View v) {
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;
        Intent intentSelected = new Intent(this, DiaryActivity.class);
        startActivity(intentSelected);
    }

    @Override
    public void onResume(){
        super.onResume();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
        ImageView soundOn = findViewById(R.id.soundOn);
        if (Counter.soundOff) soundOn.setImageResource(R.drawable.muted);
        else soundOn.setImageResource(R.drawable.soundon);
        TextView headerCounter = findViewById(R.id.headerCounter);
        // Shows the calibration step, e.g. "1/3".
        headerCounter.setText(String.valueOf(Counter.counterCalibration) + "/3");
        // Counts down resumes between ads when ads are enabled. After an ad is shown, the next
        // resume draws counter from 0 to ads-1. Each later resume decrements it, and the ad shows
        // again when it reaches 0. With ads = 3, that is 2 to 4 resumes later.
        if (Counter.ads > 0) {
            try {
                if (!Counter.fromFrame) {
                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (!Counter.adNotAgain) {
                            if (Counter.counter == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Counter.adNotAgain = true;
                            } else Counter.counter--;
                        } else {
                            Counter.adNotAgain = false;
                            Counter.counter = (int) (Math.random() * Counter.ads);
                        }
                    } else InterstitialHandler.requestNewInterstitial();
                }
                Counter.fromFrame = false;
            } catch (Exception e) {
                try {
                    new InterstitialHandler(this);
                }catch (Exception e2) {

                }
            }
        }

    }

    /**
     * Back always opens the diary with the scan state reset, not the previous screen.
     */
    @Override
    public void onBackPressed() {

        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;
        Intent intentSelected = new Intent(this, DiaryActivity.class);
        startActivity(intentSelected);
    }


    /**
     * Restarts the activity with its own intent so that onResume redraws the sound icon.
     */
    public void soundOnOff (View view) {
        Counter.soundOff = !Counter.soundOff;
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    private View.OnTouchListener touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Setup onTouchEvent for detecting type of touch gesture
            view.onTouchEvent(event);

            // Check up action
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Lifting the finger, or a gesture the system cancels, stops the sweep, so the
                // result screen opens only if the press lasts until the laser reaches the limit.
                handler.removeCallbacks(runnableLight);
                fingerprintView.setImageResource(R.drawable.fingerprint);
                laserView.setVisibility(View.INVISIBLE);
                // Puts the laser back at the first press's starting position.
                laserView.setY(firstPosY);
                try {
                    if (SavedNotes.note1 == null) SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    // The note is created even when sound is off, but it is only stopped when
                    // sound is on.
                    if (!Counter.soundOff) SavedNotes.note1.stopPlaying();
                }
                catch (Exception e) {
                    // do nothing
                }
            }
            // Check down action
            else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                fingerprintView.setImageResource(R.drawable.fingerprinton);
                laserView.setVisibility(View.VISIBLE);

                // getTop is the layout position. setY only changes translation, so each press
                // restarts from the same top.
                laserPosY = laserView.getTop();
                // Only used to seed firstMaxY. The stop test ignores later values.
                maxY = fingerprintView.getBottom() - 40;
                if (!first) {
                    first = true;
                    firstMaxY = maxY;
                    firstPosY = laserPosY;
                }

                // The first step runs after about 1 ms. Later steps follow every 20 ms.
                handler.postDelayed(runnableLight, 1);
                try {
                    if (SavedNotes.note1 == null) SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    if (!Counter.soundOff) SavedNotes.note1.playNote();
                }
                catch (Exception e) {
                    // do nothing
                }
                 if (!Counter.soundOff) vibrator.vibrate(100);
            }
            return true;
        }
    };

    /**
     * Moves the laser 5 px every 20 ms, about 250 px per second. For example, a 200 px gap takes
     * 40 ticks, about 0.8 s. When the limit is reached it stops reposting, vibrates, stops the
     * sound, leaves scan mode and opens the result screen.
     */
    private final Runnable runnableLight = new Runnable() {
        @Override
        public void run() {
            laserPosY = laserPosY + 5;
            // The test runs before setY, so the laser is never drawn at or past the limit.
            if (laserPosY >= firstMaxY) {
                if (!Counter.soundOff) vibrator.vibrate(100);
                try {
                    if (SavedNotes.note1 == null) SavedNotes.note1 = new Note(R.raw.scanner, ctx);
                    if (!Counter.soundOff) SavedNotes.note1.stopPlaying();
                }
                catch (Exception e) {
                    // do nothing
                }
                Counter.scanOrEvaluation = false;
                Intent intentSelected = new Intent(SimulatedActivity.this, ResultSimulatedActivity.class);
                startActivity(intentSelected);
            } else {
                laserView.setY(laserPosY);
                handler.postDelayed(this, 20);
            }
        }
    };

}
