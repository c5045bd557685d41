/*
 * Shows the main screen, which IntroActivity and LoginActivity open once a JWT has been stored.
 */
package com.galdatra.appcenterclient;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class MainHostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_host);
    }
}
