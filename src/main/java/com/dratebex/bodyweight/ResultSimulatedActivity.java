/*
 * Shows the current weight estimate during a three-step search that narrows a min-max range held
 * in static Counter fields. Each comparison click replaces one bound with the midpoint, recomputes
 * the midpoint in pounds and kilograms, and increments counterCalibration. It then reopens
 * SimulatedActivity or, after the third step, opens EndSimulatedActivity. Leaving by profile,
 * diary or back resets that state and sets Counter.fromFrame, so the next screen skips its ad
 * check once.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ResultSimulatedActivity extends AppCompatActivity {
    private Context ctx;
    private static boolean first;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_result_simulated);
        ctx = this;

        //Ad
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }
    /**
     * Resets the search to step 1 with a zeroed range before opening LandingActivity; fromFrame
     * makes that screen skip its interstitial check.
     */
    public void pageProfile(View view){
        Counter.counterCalibration=1;
        Counter.minValue=0;
        Counter.maxValue=0;
        Counter.avgValue=0;
        Counter.scanOrEvaluation=true;
        Counter.fromFrame=true;
        Counter.showMeasured = false;
        final Intent myIntent = new Intent(this, LandingActivity.class);
        startActivity(myIntent);
    }
    /**
     * Applies the same reset as pageProfile, then opens DiaryActivity.
     */
    public void pageDiary(View view) {
        Counter.counterCalibration=1;
        Counter.minValue=0;
        Counter.maxValue=0;
        Counter.avgValue=0;
        Counter.scanOrEvaluation=true;
        Counter.fromFrame=true;
        Counter.showMeasured = false;
        final Intent myIntent = new Intent(this, DiaryActivity.class);
        startActivity(myIntent);
    }
    public void pageSimulated(View v){
    }
    @Override
    public void onResume(){
        super.onResume();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
        TextView headerView = findViewById(R.id.headerCounter);

        // The header stops at 3/3, because counterCalibration reaches 4 after the third click.
        if(Counter.counterCalibration>3){
            headerView.setText("3/3");
        }
        else{
            headerView.setText(String.valueOf(Counter.counterCalibration)+"/3");
        }
        TextView estimation = findViewById(R.id.estimation);
        TextView estimationUnit = findViewById(R.id.estimationUnit);
        SharedPreferences sP = getSharedPreferences(Counter.PREF_INPUTS, MODE_PRIVATE);
        // The estimate is rounded to two decimals, e.g. 143.456 becomes 14346 after Math.round and
        // shows as 143.46. The same rounding is applied to avgValue2, which the click handlers
        // leave unrounded.
        if(sP.getInt(Counter.WEIGHTUNIT, 0)==0){
            estimation.setText(String.valueOf((Math.round(Counter.avgValue*100.0F))/100.0));
            estimationUnit.setText(getResources().getString(R.string.pound));
        }
        else{
            estimation.setText(String.valueOf((Math.round(Counter.avgValue2*100.0F))/100.0));
            estimationUnit.setText(getResources().getString(R.string.kilogram));
        }
        //Ad
        if(Counter.ads>0) {
            try {
                if(!Counter.fromFrame) {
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
                Counter.fromFrame = false;
            } catch (Exception e) {
                try {

                    new InterstitialHandler(this);
                } catch (Exception ee) {
                }
            }
        }
        first = false;
    }
    /**
     * Back does not return to the previous screen: it resets the search and opens DiaryActivity.
     */
    public void onBackPressed() {
        Counter.counterCalibration=1;
        Counter.minValue=0;
        Counter.maxValue=0;
        Counter.avgValue=0;
        Counter.scanOrEvaluation=true;
        Counter.fromFrame=true;
        Counter.showMeasured = false;
        final Intent myIntent = new Intent(this, DiaryActivity.class);
        startActivity(myIntent);
    }
    /**
     * The true weight is below the estimate, so the midpoint becomes the new maximum. With min 100
     * and max 140 the estimate is 120; this click gives max 120 and a new estimate of 110, which
     * is 49.895 kg.
     */
    public void lessThanClicked(View view){
        Counter.maxValue = Counter.avgValue;
        Counter.scanOrEvaluation=true;
        Counter.counterCalibration++;
        Counter.avgValue = (float)((Counter.maxValue+Counter.minValue)/2.0);
        Counter.avgValue2 = (float)(Counter.avgValue*0.453592);
        if(Counter.counterCalibration>3){
            final Intent myIntent = new Intent(this, EndSimulatedActivity.class);
            startActivity(myIntent);
        }
        else {
            final Intent myIntent = new Intent(this, SimulatedActivity.class);
            startActivity(myIntent);
        }

    }
    /**
     * The true weight is above the estimate, so the midpoint becomes the new minimum. With min 100
     * and max 140, the new estimate is 130.
     */
    public void greaterThanClicked(View view){
        Counter.minValue = Counter.avgValue;
        Counter.scanOrEvaluation=true;
        Counter.counterCalibration++;
        Counter.avgValue = (float)((Counter.maxValue+Counter.minValue)/2.0);
        Counter.avgValue2 = (float)(Counter.avgValue*0.453592);
        if(Counter.counterCalibration>3){
            final Intent myIntent = new Intent(this, EndSimulatedActivity.class);
            startActivity(myIntent);
        }
        else {
            final Intent myIntent = new Intent(this, SimulatedActivity.class);
            startActivity(myIntent);
        }

    }
}
