/*
 * Launcher screen that starts the home activity and finishes itself at once, so pressing back from
 * the home screen does not return here.
 */
package com.calmelin.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calmelin.android.ui.main.MainActivty;

/**
 * The launcher: opens the home screen and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivty.class));
        finish();
    }
}
