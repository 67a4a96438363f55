package com.dortano.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.dortano.app.utilities.DortaNoPreferences;

/**
 * Launcher. Shows the splash layout for SPLASH_TIME_OUT ms, then opens MainActivityNew with
 * "lastfragment" = "freshstart" for an activated account (the Refer tab) or "login" otherwise
 * (sign-in), and finishes.
 */
public class SplashNew extends AppCompatActivity {

    Activity thisActivity;
    Handler handler;
    Runnable runnable;
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        thisActivity = this;

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(thisActivity, MainActivityNew.class);
                if (DortaNoPreferences.getAccountActivated(thisActivity).equalsIgnoreCase("yes")) {
                    intent.putExtra("lastfragment", "freshstart");
                } else {
                    intent.putExtra("lastfragment", "login");
                }
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(runnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delayed start is dropped if the splash is left before it runs.
        handler.removeCallbacks(runnable);
    }
}
