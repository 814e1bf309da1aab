/*
 * Shows the final weight of a measurement and, on confirmation, saves it and moves to the diary.
 * onResume may show an interstitial paced by the Counter fields. It then scales the stored average
 * by a random factor between 0.990 and 1.000, rounds it to two decimals and displays it with the
 * unit from preferences. nextPage stores that displayed value, converted to pounds for unit 1,
 * under the next ID. Every exit path resets the same Counter measurement fields before starting
 * the next activity.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class EndSimulatedActivity extends AppCompatActivity {

    private Context ctx;

    private SimpleDateFormat dateFormat;

    private float resultValue;

    private static SQLiteDatabase db;
    private static DatabaseManager dbm;

    private static boolean first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, and then the bar is hidden.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_end_simulated);

        ctx = this;

        // Gives the date string stored with each entry, in 12-hour time with an AM/PM marker.
        dateFormat = new SimpleDateFormat("dd/MM/yyy hh:mm:ss aa");

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    public void pageSimulated(View v){

    }

    /**
     * Resets the shared measurement state so that the next scan starts fresh.
     */
    public void pageProfile(View v) {
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;

        startActivity(new Intent(this, LandingActivity.class));
    }

    public void pageDiary(View v) {
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;

        startActivity(new Intent(this, DiaryActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();

        overridePendingTransition(R.anim.nothing, R.anim.nothing);

        // Trace with ads 3: after an ad, adNotAgain is true; the next resume clears it and draws a
        // counter of 0 to 2; later resumes count down and show at 0. If no ad is loaded, a new one
        // is requested.
        if (Counter.ads > 0) {
            try {
                if (!Counter.fromFrame) {

                    if (InterstitialHandler.mInterstitialAd.isLoaded()) {
                        if (!Counter.adNotAgain) {
                            if (Counter.counter == 0) {
                                InterstitialHandler.mInterstitialAd.show();
                                Counter.adNotAgain = true;
                            } else {
                                Counter.counter--;
                            }
                        } else {
                            Counter.adNotAgain = false;
                            Counter.counter = (int) (Math.random() * Counter.ads);
                        }
                    } else {
                        InterstitialHandler.requestNewInterstitial();
                    }
                }
                // Skipped if the code above throws, in which case fromFrame keeps its value.
                Counter.fromFrame = false;
            } catch (Exception ex) {
                try {
                    // Any failure, such as mInterstitialAd not being set up, leads to building a
                    // new InterstitialHandler.
                    new InterstitialHandler(this);
                } catch (Exception ex2) {
                }
            }
        }

        first = false;

        // nextInt(11) gives 0 to 10, so multi lies between 0.990 and 1.000; an avgValue of 150
        // with 0.995 becomes 149.25.
        float multi = (float) (((new Random().nextInt(11)) + 990) / 1000.0);

        TextView caliWeight = findViewById(R.id.caliWeight);

        SharedPreferences sharedPref = getSharedPreferences(Counter.PREF_INPUTS, Context.MODE_PRIVATE);
        if (sharedPref.getInt(Counter.WEIGHTUNIT, 0) == 0) {
            resultValue = Counter.avgValue;
            resultValue *= multi;
            // Rounds to two decimals, for example 149.2534 → 14925.34 → 14925 → 149.25.
            resultValue = (float) (Math.round(resultValue * 100) / 100.0);
            // The number is shown at 35 dp, and the unit at 23 dp on the next line.
            caliWeight.setText(conCatString("" + resultValue, getResources().getString(R.string.pound), "\n", 35, 23));
        } else {
            resultValue = Counter.avgValue2;
            resultValue *= multi;
            resultValue = (float) (Math.round(resultValue * 100) / 100.0);
            caliWeight.setText(conCatString("" + resultValue, getResources().getString(R.string.kilogram), "\n", 35, 23));
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished; the diary is opened instead.
        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;

        startActivity(new Intent(this, DiaryActivity.class));
    }

    public void nextPage(View v) {

        // A new helper is made for each save and closed after the insert.
        dbm = new DatabaseManager(ctx);
        db = dbm.getWritableDatabase();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is stored unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // Follows the order insertData expects, with ID = max + 1, which is 0 on an empty table.
        String data[] = {dateFormat.format(calendar.getTime()), "" + resultValue,
                (DatabaseManager.getMaxId(db) + 1) + "", day + "", month + "", year + "", hour + ""};

        SharedPreferences sharedPref = getSharedPreferences(Counter.PREF_INPUTS, Context.MODE_PRIVATE);
        // weights are stored in pounds
        if (sharedPref.getInt(Counter.WEIGHTUNIT, 0) == 1) {
            // Kilograms are converted to pounds and truncated, not rounded, to two decimals: 70.0
            // / 0.453592 = 154.3235 → 15432 → 154.32.
            data[1] = (int) ((Float.parseFloat(data[1]) / 0.453592) * 100) / 100.0 + "";
        }

        DatabaseManager.insertData(db, data);
        dbm.close();

        Counter.counterCalibration = 1;
        Counter.minValue = 0;
        Counter.maxValue = 0;
        Counter.avgValue = 0;
        Counter.scanOrEvaluation = true;
        Counter.fromFrame = true;
        Counter.showMeasured = false;

        startActivity(new Intent(this, DiaryActivity.class));
    }

    /**
     * Both spans use dip=true, so the sizes are in dp; concat sits between them unstyled.
     */
    public CharSequence conCatString(String endTextFirst, String endTextThen, String concat, int sizeFirst, int sizeThen) {
        SpannableString first = new SpannableString(endTextFirst);
        first.setSpan(new AbsoluteSizeSpan(sizeFirst, true), 0, endTextFirst.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableString then = new SpannableString(endTextThen);
        then.setSpan(new AbsoluteSizeSpan(sizeThen, true), 0, endTextThen.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return TextUtils.concat(first, concat, then);
    }

}
