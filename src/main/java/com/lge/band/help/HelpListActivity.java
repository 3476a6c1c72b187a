package com.lge.band.help;

import android.os.Bundle;

import com.lge.band.BandActivity;
import com.lge.band.R;

/**
 * Hosts HelpListFragment (layout band_help_layout), the index of the help screens.
 */
public class HelpListActivity extends BandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.band_help_layout);
    }
}
