/*
 * Collects the user's height on a number picker and the preferred height and weight units on two
 * radio groups. Each choice is saved to the Counter.PREF_INPUTS preferences and copied into the
 * static Inputs and Counter fields. setValuesHeight rebuilds the picker's list whenever the height
 * unit changes, and saveHeight stores both the shown value and its picker index. pageSimulated
 * reads the saved height back, derives a minimum and maximum weight from Counter.weightTable, and
 * stores their midpoint in Counter before opening SimulatedActivity.
 */
package com.dratebex.bodyweight;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class LandingActivity extends AppCompatActivity {

    private RelativeLayout layoutHeight, layoutWeight;
    private Button menuHeight, menuWeight;
    /**
     * 0 while the height tab is shown and 1 while the weight tab is shown; pageHeight and
     * pageWeight do nothing when their tab is already selected.
     */
    private int menuSelected = 0;
    SharedPreferences sharedPreferences;
    /**
     * Picker index of the current height, saved under Counter.HEIGHT by saveHeight; it stays -1
     * until setValuesHeight assigns it.
     */
    int valIndexHeight = -1;
    /**
     * Set by either unit listener so the next setValuesHeight ignores the saved index, which
     * indexes the old unit's list, and centres the picker instead. setValuesHeight clears it again
     * when it ends.
     */
    boolean switched = false;
    NumberPicker npHeight;
    private RadioGroup radioUnitHeight, radioUnitWeight;
    /**
     * Labels shown by npHeight; the picker's value is an index into this array, not a height.
     */
    String[] valueSetHeight;
    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_landing);

        //Ad
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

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
                // Cleared on every pass so a fromFrame flag suppresses the ad check for one visit
                // only.
                Counter.fromFrame = false;
            } catch (Exception e) {
                try {
                    new InterstitialHandler(this);
                } catch (Exception ee) {
                }
            }
        }

        layoutHeight = findViewById(R.id.containerHeight);
        layoutWeight = findViewById(R.id.containerWeight);
        menuHeight = findViewById(R.id.height);
        menuWeight = findViewById(R.id.weight);
        sharedPreferences = getSharedPreferences(Counter.PREF_INPUTS, MODE_PRIVATE);
        npHeight = findViewById(R.id.npHeight);
        // Every scroll step commits at once: the index, the parsed height in Inputs.height, and
        // both preference entries through saveHeight.
        npHeight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valIndexHeight = newVal;
                Inputs.height = Float.parseFloat(valueSetHeight[newVal]);
                saveHeight();
            }
        });
        // Must run after npHeight and sharedPreferences are assigned, because it reads both and
        // also sets Inputs.height.
        setValuesHeight();
        // The saved unit is checked before the listener is attached, so restoring it neither
        // counts as a switch nor rewrites the preference. HEIGHTUNIT 1 means centimetres and 0,
        // the default, means inches.
        if(sharedPreferences.getInt(Counter.HEIGHTUNIT, 0)==1){
            ((RadioButton) findViewById(R.id.radioCentimeters)).setChecked(true);
        }
        else{
            ((RadioButton) findViewById(R.id.radioInches)).setChecked(true);
        }
        radioUnitHeight = findViewById(R.id.radioUnitHeight);
        radioUnitHeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                // The unit is chosen by comparing the button text with the string resource. The
                // preference is committed before setValuesHeight runs because that method reads
                // the unit back from the preferences.
                if(radioButton.isChecked()){
                    if(radioButton.getText().equals(getResources().getString(R.string.centimeters))) {
                        sharedPreferences.edit().putInt(Counter.HEIGHTUNIT, 1).commit();
                        Counter.heightUnits=0;
                        switched = true;
                    }
                    else{
                        sharedPreferences.edit().putInt(Counter.HEIGHTUNIT, 0).commit();
                        Counter.heightUnits=1;
                        switched = true;
                    }
                    setValuesHeight();
                }
            }
        });
        // WEIGHTUNIT 0, the default, means pounds and 1 means kilograms. A weight-unit change only
        // updates the preference and Counter.weightUnits; nothing is rebuilt.
        if(sharedPreferences.getInt(Counter.WEIGHTUNIT, 0)==0){
            ((RadioButton) findViewById(R.id.radioPound)).setChecked(true);
        }
        else{
            ((RadioButton) findViewById(R.id.radioKilo)).setChecked(true);
        }
        radioUnitWeight = findViewById(R.id.radioUnitWeight);
        radioUnitWeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = group.findViewById(checkedId);
                if(radioButton.isChecked()){
                    if(radioButton.getText().equals(getResources().getString(R.string.pound))) {
                        sharedPreferences.edit().putInt(Counter.WEIGHTUNIT, 0).commit();
                        Counter.weightUnits=0;
                        switched = true;
                    }
                    else{
                        sharedPreferences.edit().putInt(Counter.WEIGHTUNIT, 1).commit();
                        Counter.weightUnits=1;
                        switched = true;
                    }
                }
            }
        });
    }
    /**
     * Builds the picker list for the saved unit: 121 entries from 80 to 200 for centimetres, or 49
     * entries from 30 to 78 for inches. The old labels are cleared before the range changes, so an
     * array of the other length is never paired with the new range. The saved index is restored
     * unless none exists or the unit was just switched. In that case the middle index length/2 is
     * used, giving index 60, which is 140 cm, or index 24, which is 54 in.
     */
    public void setValuesHeight(){
        if(sharedPreferences.getInt(Counter.HEIGHTUNIT, 0)==1) {
            valueSetHeight = new String[121];
            for (int i = 0; i < valueSetHeight.length; i++) {
                valueSetHeight[i] = String.valueOf(i * 1 + 80);
            }
            npHeight.setDisplayedValues(null);
            npHeight.setMinValue(0);
            npHeight.setMaxValue(valueSetHeight.length - 1);
            npHeight.setWrapSelectorWheel(false);
            npHeight.setDisplayedValues(valueSetHeight);
            // Keeps the picker's inner text field from taking focus, so the value changes only by
            // scrolling.
            npHeight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            int heightIndex = sharedPreferences.getInt(Counter.HEIGHT, -1);
            if(heightIndex==-1||switched){
                valIndexHeight = valueSetHeight.length / 2;
                npHeight.setValue(valueSetHeight.length / 2);
                Inputs.height = Float.parseFloat(valueSetHeight[valueSetHeight.length / 2]);
            }
            else{
                valIndexHeight = heightIndex;
                npHeight.setValue(heightIndex);
                Inputs.height = Float.parseFloat(valueSetHeight[heightIndex]);
            }
        }
        else {
            valueSetHeight = new String[49];
            for (int i = 0; i < valueSetHeight.length; i++) {
                valueSetHeight[i] = String.valueOf(i * 1 + 30);
            }
            npHeight.setDisplayedValues(null);
            npHeight.setMinValue(0);
            npHeight.setMaxValue(valueSetHeight.length - 1);
            npHeight.setWrapSelectorWheel(false);
            npHeight.setDisplayedValues(valueSetHeight);
            npHeight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            int heightIndex = sharedPreferences.getInt(Counter.HEIGHT, -1);
            if (heightIndex == -1||switched){
                valIndexHeight = valueSetHeight.length / 2;
                npHeight.setValue(valueSetHeight.length / 2);
                Inputs.height = Float.parseFloat(valueSetHeight[valueSetHeight.length / 2]);
            }
            else{
                valIndexHeight = heightIndex;
                npHeight.setValue(heightIndex);
                Inputs.height = Float.parseFloat(valueSetHeight[heightIndex]);
            }
        }
        saveHeight();
        switched = false;
    }
    /**
     * Saves Inputs.height under HEIGHTREAL in the picker's unit, then converts Inputs.height to
     * inches in memory when the unit is centimetres. Afterwards Inputs.height is always in inches,
     * while HEIGHTREAL keeps the unit that was shown.
     */
    public void saveHeight(){
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(Counter.HEIGHTREAL, Inputs.height).commit();
        if(sharedPreferences.getInt(Counter.HEIGHTUNIT, 0)==1) {
            Inputs.height = Inputs.height * Inputs.CMtoINCHES;
        }
        edit.putInt(Counter.HEIGHT, valIndexHeight).commit();
    }
    public void pageProfile(View view){
    }
    public void pageDiary(View view) {
        final Intent myIntent = new Intent(this, DiaryActivity.class);
        startActivity(myIntent);
    }
    /**
     * Reads HEIGHTREAL, which is -1 if it was never saved, and converts centimetres to inches. It
     * then finds the first weightTable row whose column 0 reaches that height. An exact match
     * copies the min in column 1 and the max in column 2. Otherwise the fractional part of the
     * height, truncated to two decimals, weights row i and its complement weights row i-1: 62.5
     * between rows 62 and 63 averages the two rows. If no row matches, minValue and maxValue keep
     * their earlier values.
     */
    public void pageSimulated(View view) {
        SharedPreferences shares = getSharedPreferences(Counter.PREF_INPUTS, MODE_PRIVATE);
        int heightUnit = shares.getInt(Counter.HEIGHTUNIT, 0);
        float heightReal = shares.getFloat(Counter.HEIGHTREAL, -1);
        if(heightUnit==1){
            heightReal = heightReal * Inputs.CMtoINCHES;
        }
        System.out.println(heightReal);
        for (int i = 0; i < Counter.weightTable.length; i++) {
            if (Counter.weightTable[i][0] >= heightReal) {
                if(Counter.weightTable[i][0] ==heightReal){
                    Counter.minValue = (float) Counter.weightTable[i][1];
                    Counter.maxValue =(float) Counter.weightTable[i][2];
                }
                else {
                    int heightDecimal = ((int)(heightReal * 100)) % 100;
                    float fractionalPart = (float) (heightDecimal / 100.0);
                    Counter.minValue= (float) (Counter.weightTable[i][1] * fractionalPart + Counter.weightTable[i - 1][1] * (1 - fractionalPart));
                    Counter.maxValue= (float) (Counter.weightTable[i][2] * fractionalPart + Counter.weightTable[i - 1][2] * (1 - fractionalPart));
                }
                break;
            }
        }
        Counter.avgValue = (float)((Counter.maxValue+Counter.minValue)/2.0);
        // avgValue is in pounds, and avgValue2 converts it with 0.453592 kg per pound, rounded to
        // two decimals; e.g. 150 lb gives 68.04.
        Counter.avgValue2 = (float)(Math.round(Counter.avgValue*0.453592*100.0)/100.0);
        System.out.println(Counter.avgValue+" "+Counter.avgValue2);
        final Intent myIntent = new Intent(this, SimulatedActivity.class);
        startActivity(myIntent);
    }

    /**
     * Switches the underline drawables and swaps which container is visible.
     */
    public void pageHeight(View view) {
        if (menuSelected != 0) {
            menuHeight.setBackgroundResource(R.drawable.border_bottom2);
            menuWeight.setBackgroundResource(R.drawable.border_bottom_none2);
            layoutHeight.setVisibility(View.VISIBLE);
            layoutWeight.setVisibility(View.GONE);

            menuSelected = 0;
        }
    }

    public void pageWeight(View view) {
        if (menuSelected != 1) {
            menuHeight.setBackgroundResource(R.drawable.border_bottom_none2);
            menuWeight.setBackgroundResource(R.drawable.border_bottom2);
            layoutHeight.setVisibility(View.GONE);
            layoutWeight.setVisibility(View.VISIBLE);

            menuSelected = 1;
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Returning to this screen plays no transition animation.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }
    /**
     * Back ends the app instead of returning to earlier screens: the task moves to the background
     * and the process is killed, so all static Counter and Inputs state is lost.
     */
    public void onBackPressed() {
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
}
