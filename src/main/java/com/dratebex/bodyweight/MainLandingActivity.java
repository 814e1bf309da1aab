/*
 * Shows the first intro screen, and nextPage opens HeightActivity. onResume plays the backward
 * animation when Counter.goBack was set by a screen left with back, such as MainReadyActivity, and
 * the forward one otherwise. It then clears the flag so the backward animation applies to a single
 * return.
 */
package com.dratebex.bodyweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class MainLandingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main_landing);
    }

    public void nextPage(View v){
        Intent intent = new Intent(this, HeightActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume(){
        super.onResume();
        if (Counter.goBack) {
            overridePendingTransition(R.anim.right_left_back, R.anim.left_right_back);
        } else {
            overridePendingTransition(R.anim.right_left, R.anim.left_right);
        }
        Counter.goBack=false;
    }

}
