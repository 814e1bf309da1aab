/*
 * Lets the user pick a height from a NumberPicker, in centimetres (80–200) or inches (30–78), and
 * remembers the unit and the picker index in the shared input preferences. setValues rebuilds the
 * list for the stored unit. It selects the saved index, or the middle entry when none is saved,
 * the index is out of range, or the unit has just changed. The unit radio listener writes the new
 * unit, sets switched and calls setValues. nextPage saves the shown value as the real height,
 * converts centimetres to inches in Inputs.height, saves the index and opens the next screen.
 */
package com.dratebex.bodyweight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class HeightActivity extends AppCompatActivity {

    /**
     * The labels shown by the picker; the picker's value is an index into this array.
     */
    String[] valueSet;
    NumberPicker np;
    /**
     * Index into valueSet; setValues in onCreate sets it before any tap can reach nextPage.
     */
    int valIndex = -1;
    private RadioGroup radioUnit;
    /**
     * True only between a unit change and the setValues call that follows it, which forces the
     * middle entry.
     */
    boolean switched = false;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        // Removing title bar
        getSupportActionBar().hide();

        setContentView(R.layout.activity_height);


        sharedPreferences = getSharedPreferences(
                Counter.PREF_INPUTS, Context.MODE_PRIVATE);



        np = findViewById( R.id.np);

        // Keeps valIndex and Inputs.height in step as the user scrolls; newVal is an index, not a
        // height.
        np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                valIndex = newVal;
                Inputs.height = Float.parseFloat(valueSet[newVal]);

            }
        });



        setValues();



        /////////////////////SETTING PREVIOUS UNIT CHOICE
        if(sharedPreferences.getInt(Counter.HEIGHTUNIT,0) == 1){
        // HEIGHTUNIT 1 means centimetres, and 0 (also the default) means inches. The radio is
        // checked before the listener is attached, so restoring the choice does not count as a
        // switch.
        RadioButton radioCentimeters = findViewById(R.id.radioCentimeters);
        radioCentimeters.setChecked(true);
    }else{
        //This selects the other button
        RadioButton radioInches = findViewById(R.id.radioInches);
        radioInches.setChecked(true);
    } //////////////////////////////////////////////




        radioUnit = findViewById(R.id.radioUnit);

        radioUnit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // isChecked skips the call for a button being unchecked.
                RadioButton radioButton = group.findViewById(checkedId);

                if(radioButton.isChecked()){
                    // The unit is chosen by comparing the button label with the centimeters
                    // string. heightUnits gets 0 for centimetres and 1 for inches, the reverse of
                    // the HEIGHTUNIT code.
                    if(radioButton.getText().equals(getResources().getString(R.string.centimeters))){

                        //convert to cm
                        sharedPreferences.edit().putInt(Counter.HEIGHTUNIT,1).commit();
                        Counter.heightUnits = 0;
                        switched = true;
                    }else{

                        //converts to inches
                        sharedPreferences.edit().putInt(Counter.HEIGHTUNIT,0).commit();
                        Counter.heightUnits = 1;
                        switched = true;
                    }

                    // Rebuilds the list for the new unit; switched makes it select the middle
                    // entry.
                    setValues();

                }

            }

        });


    }


    public void setValues(){

         if(sharedPreferences.getInt(Counter.HEIGHTUNIT,0) == 1){


            // 121 entries, "80" to "200".
            valueSet = new String[121];
            for(int i=0; i< valueSet.length; i++){
                valueSet[i] = String.valueOf(80 + (1*i));
            }

            // Cleared first so the picker never pairs the old array with the new range while the
            // bounds change, for example the 49-entry inch list with a max of 120.
            np.setDisplayedValues(null);
            np.setMinValue(0);
            np.setMaxValue(valueSet.length - 1);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(valueSet);
            // Blocks typing into the picker's text field, so only listed values can be chosen.
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                int valIn = sharedPreferences.getInt(Counter.HEIGHT,-1);


                // the saved index may belong to the other unit's shorter list
                if(valIn != -1 && valIn < valueSet.length && !switched) {

                    valIndex = valIn;
                    np.setValue(valIn);
                    Inputs.height = Float.parseFloat(valueSet[valIn]);
                }else{

                    // Middle index 121/2 = 60, which is "140" cm.
                    valIndex = valueSet.length/2;
                    np.setValue(valueSet.length/2);
                    Inputs.height = Float.parseFloat(valueSet[valueSet.length/2]);
                }

        }else{

            // 49 entries, "30" to "78".
            valueSet = new String[49];
            for(int i=0; i< valueSet.length; i++){
                valueSet[i] = String.valueOf(30 + (1*i));
            }


            np.setDisplayedValues(null);
            np.setMinValue(0);
            np.setMaxValue(valueSet.length - 1);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(valueSet);
            np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);


            int valIn = sharedPreferences.getInt(Counter.HEIGHT,-1);


            // A saved centimetre index of 100 ("180") is past the 49-entry inch list, so the
            // middle index 24 ("54") is used instead.
            if(valIn != -1 && valIn < valueSet.length && !switched) {

                valIndex = valIn;
                np.setValue(valIn);
                Inputs.height = Float.parseFloat(valueSet[valIn]);
            }else{
                valIndex = valueSet.length/2;
                np.setValue(valueSet.length/2);
                Inputs.height = Float.parseFloat(valueSet[valueSet.length/2]);
            }

        }

        // Cleared so later rebuilds restore the saved index again.
        switched = false;
    }

    public void nextPage(View view){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read again from the picker: after a back press Inputs.height already holds inches.
        Inputs.height = Float.parseFloat(valueSet[valIndex]);

        // Stores the number as shown, in the chosen unit; Framework treats any value other than -1
        // as a saved height.
        editor.putFloat(Counter.HEIGHTREAL,Inputs.height).commit();
        //converts cm to inches only in the end
        if(sharedPreferences.getInt(Counter.HEIGHTUNIT,0) == 1){
            // 180 cm × 0.393701 ≈ 70.87 inches.
            Inputs.height = Inputs.height * Inputs.CMtoINCHES;
        }

        // Stores the index, not the value, so its meaning depends on HEIGHTUNIT.
        editor.putInt(Counter.HEIGHT,valIndex).commit();


        Intent i = new Intent(this,MainReadyActivity.class);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();

        // goBack is set by a back press, and the reverse slide then plays; it is cleared so the
        // next resume slides forward.
        if (Counter.goBack) {
            overridePendingTransition(R.anim.right_left_back, R.anim.left_right_back);
        } else {
            overridePendingTransition(R.anim.right_left, R.anim.left_right);
        }
        Counter.goBack = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after the back press so the screen that resumes plays the reverse slide.
        Counter.goBack = true;
        overridePendingTransition(R.anim.right_left_back, R.anim.left_right_back);
    }
}
