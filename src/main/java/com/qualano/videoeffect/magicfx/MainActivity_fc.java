/*
 * Shows an activity that only inflates the activity_main_fc layout on creation and keeps no state.
 */
package com.qualano.videoeffect.magicfx;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity_fc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fc);
    }

}
