/*
 * Shows the tracking layout for one band, titled from the "bandName" extra, with up navigation.
 * The one menu item it handles passes this screen's band id on to the log screen; other items go
 * to BandActivity.
 */
package com.lge.band.tracking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.tracking.log.LogListActivity;

/**
 * Hosts BandTrackingListFragment, which reads the band from this screen's intent ("bandId",
 * "bandName", "bandItemPosition", "bandPhotoUri"). The menu opens the band's location request log.
 */
public class BandTrackingBaseActivity extends BandActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar returns null under a theme without an action bar, so the title and up arrow
        // are set only when there is one.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(getIntent().getStringExtra("bandName"));
        }
        setContentView(R.layout.band_tracking_base_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.track, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.location_search_log) {
            Intent intent = new Intent(this, LogListActivity.class);
            // A missing "bandId" is passed on as -1, which the log screen then puts into its query
            // as it is.
            intent.putExtra("bandId", getIntent().getLongExtra("bandId", -1));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
