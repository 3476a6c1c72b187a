package com.lge.band.settings;

import android.os.Bundle;

import com.lge.band.BandActivity;

/**
 * Hosts LocationSearchSettingFragment for one band (extras bandId and isEnableLocation), opened
 * from the settings menu.
 */
public class LocationSearchSettingActivity extends BandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A recreated activity gets its retained fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new LocationSearchSettingFragment(getIntent().getLongExtra("bandId", -1),
                            getIntent().getBooleanExtra("isEnableLocation", false))).commit();
        }
    }
}
