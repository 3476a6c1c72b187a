package com.lge.band.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lge.band.BandSharedPreference;
import com.lge.band.main.BandMainActivity;

/**
 * Opened by the splash screen. It shows nothing: until both the terms of use and the usage consent
 * are accepted it opens EulaActivity, then the introduction on the first run, else the main screen.
 */
public class AppStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EulaActivity writes these keys and makes the same first-run choice once both are set.
        SharedPreferences prefs = BandSharedPreference.get(this);
        Intent intent;
        if (!prefs.getBoolean("eula_agreed", false) || !prefs.getBoolean("usage_agreed", false)) {
            intent = new Intent(this, EulaActivity.class);
        } else if (prefs.getBoolean("isFirst", true)) {
            intent = new Intent(this, IntroductionActivity.class);
            intent.putExtra("isInitialGuide", true);
        } else {
            intent = new Intent(this, BandMainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
