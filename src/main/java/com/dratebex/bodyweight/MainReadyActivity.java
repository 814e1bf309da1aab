/*
 * Shows the ready screen, and nextPage opens DiaryActivity. On back, the superclass first finishes
 * the screen. Counter.goBack is then set so the resumed screen plays the reverse animation, and
 * that reverse transition is also applied here.
 */
package com.dratebex.bodyweight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

public class MainReadyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main_ready);
    }

    public void nextPage(View v){
        Intent intent = new Intent(this, DiaryActivity.class);
        startActivity(intent);
    }


    @Override
    public void onResume(){
        super.onResume();
        overridePendingTransition(R.anim.right_left, R.anim.left_right);
    }
    public void onBackPressed() {
        super.onBackPressed();
        Counter.goBack=true;
        overridePendingTransition( R.anim.right_left_back, R.anim.left_right_back);

    }
}
