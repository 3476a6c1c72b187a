/*
 * Wires the map view and a MapHandler to a ViewPager, whose SectionsPagerAdapter and
 * TabPagerListener share that handler, then loads the bands table through a CursorLoader. Each
 * load rebuilds the band list held in the BandData singleton, redraws the markers, refreshes the
 * pages and moves to the band chosen by the intent's bandId extra or, failing that, the last
 * remembered band. The MapView's lifecycle calls are forwarded from this activity's own. A
 * receiver, registered from creation to destruction, handles caretaker changes and roaming
 * warnings. Resets and caretaker exclusions end in a DeleteBandTask once the user presses OK.
 */
package com.lge.band.main;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.lge.band.BandActivity;
import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.activities.AddBandGuideActivity;
import com.lge.band.help.HelpListActivity;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.DeleteBandTask;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.widget.StrokeTextView;

import java.util.ArrayList;

/**
 * The main screen: the map with each band's marker and range circle, and one page per band under
 * it. Paging moves the map to the band. The bands are loaded into BandData and reloaded whenever
 * their rows change. The "bandId" extra picks the page to open.
 */
public class BandMainActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shared singleton; onLoadFinished fills its band list, which showGpsRange indexes by page
     * position and onPause compares with the current position.
     */
    private BandData mBandData;
    /**
     * One instance serves the map, the current page position and the remembered band; the adapter,
     * the page listener and this activity all use it.
     */
    private MapHandler mMapHandler;
    private MapView mMapView;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mPagerAdapter;
    private StrokeTextView mRangeText;
    private ImageButton mMapTypeButton;
    /**
     * The band whose page the next load opens; -1 keeps the current page.
     */
    private long mBandId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Pages may ask for it before their own onCreate, so it is built here with a context.
        StatusMachine.getInstance(this);
        mBandData = BandData.getInstance();

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs its lifecycle calls forwarded, starting here with onCreate and the
        // saved state.
        mMapView.onCreate(savedInstanceState);
        mMapHandler = new MapHandler(this);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager(), mMapHandler);
        mViewPager.setAdapter(mPagerAdapter);
        TabPagerListener listener = new TabPagerListener(this, mMapHandler);
        mViewPager.setOnPageChangeListener(listener);
        // The handler gets the pager and this listener so that moving the pager from code updates
        // the camera, markers and range the same way a swipe does.
        mMapHandler.setViewPager(mViewPager);
        mMapHandler.setTabPagerListener(listener);

        mRangeText = (StrokeTextView) findViewById(R.id.rangeNote);
        mMapTypeButton = (ImageButton) findViewById(R.id.map_type_button);
        // Sets the icon before any click, so it matches the map type the handler starts with.
        changeMapTypeButtonImage();
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before the map is enabled do nothing, so the icon and the map type stay
                // in step.
                if (mMapHandler.isMapEnabled()) {
                    // Hybrid switches to normal and any other type to hybrid; for example,
                    // MAP_TYPE_NORMAL becomes MAP_TYPE_HYBRID on the next click.
                    mMapHandler.setMapType(mMapHandler.getMapType() != GoogleMap.MAP_TYPE_HYBRID
                            ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                    changeMapTypeButtonImage();
                }
            }
        });

        // Registered here and removed in onDestroy, so broadcasts are handled even while the
        // screen is paused.
        IntentFilter filter = new IntentFilter("com.lge.band.action.CARETAKER_CHANGED");
        filter.addAction("com.lge.band.action.START_REQUEST_LOCATION");
        registerReceiver(mReceiver, filter);

        handleIntent(getIntent());
        if (mBandId == -1) {
            // No bandId extra was given, so the band remembered in onPause is opened instead.
            mBandId = mMapHandler.getRememberLastBandId();
        }
        // Loader id 0 is the only loader; onNewIntent restarts it.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * The screen is single-task: VIEW_BAND and BAND_MAIN bring it back here with new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, later getIntent() calls see the new extras rather than those of the first
        // launch.
        setIntent(intent);
        handleIntent(intent);
        // Forces a fresh load, so onLoadFinished opens the page of the new mBandId even when no
        // row has changed.
        getLoaderManager().restartLoader(0, null, this);
    }

    private void handleIntent(Intent intent) {
        // Overwritten on every intent; a new intent without the extra sets -1, which keeps the
        // current page.
        mBandId = intent.getLongExtra("bandId", -1);
        // The band was reset (the reset notification): its data on this phone is deleted.
        if (intent.getBooleanExtra("fromReset", false)) {
            // Copied to a final local because the click runs later, after onLoadFinished has
            // already reset mBandId to -1.
            final long bandId = mBandId;
            // isResetInd picks between the two reset texts; both are filled with the band name.
            String message = getString(intent.getBooleanExtra("isResetInd", false)
                    ? R.string.reset_ind_dlg_message : R.string.reset_noti_text,
                    intent.getStringExtra("bandName"));
            // Not cancelable: Back cannot dismiss the message, and the local data is deleted only
            // through OK.
            new AlertDialog.Builder(this).setTitle(R.string.reset_band).setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeleteBandTask(BandMainActivity.this, bandId, false, false, true).execute();
                        }
                    }).show();
        }
    }

    private void changeMapTypeButtonImage() {
        // Shows the type the next click switches to: the satellite icon while the map is not
        // hybrid, the default-map icon while it is.
        mMapTypeButton.setBackgroundResource(mMapHandler.getMapType() != GoogleMap.MAP_TYPE_HYBRID
                ? R.drawable.btn_satellite_map : R.drawable.btn_default_map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialises the Maps library before the MapView resumes and the handler sets up the map.
        MapsInitializer.initialize(this);
        mMapView.onResume();
        mMapHandler.setUpMapIfNeeded();
        // Paired with disconnect in onPause, so the client is connected only while the screen is
        // in front.
        mMapHandler.getLocationClient().connect();
        // Catches a change recorded while this screen did not exist, which the receiver could not
        // have heard.
        checkCaretakerChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        mMapHandler.getLocationClient().disconnect();
        // Remembers only a valid page: with no bands, position 0 is not below size 0, so nothing
        // is stored.
        if (mMapHandler.getCurrentPostion() < mBandData.getBandList().size()) {
            mMapHandler.rememberLastBandId();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add_band:
            startActivity(new Intent(this, AddBandGuideActivity.class));
            return true;
        case R.id.help:
            startActivity(new Intent(this, HelpListActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the range of the band on this page over the map, in the colour of its circle; hidden
     * when the range is 0.
     */
    void showGpsRange(int position) {
        ArrayList<BandItem> bands = mBandData.getBandList();
        String range = position < bands.size() ? bands.get(position).getRange() : null;
        // A position past the end, for example with no bands, gives null and hides the text; a
        // range of "300" is shown, while "0" hides it.
        if (!TextUtils.isEmpty(range) && Integer.parseInt(range) != 0) {
            mRangeText.setText(getString(R.string.range_noti, range));
            // The colour is chosen by position, the same way the range circle's stroke colour is
            // picked for that page.
            mRangeText.setTextColor(getResources().getColor(ResourceConfig.getBandCicleStrokeColor(position)));
            mRangeText.setVisibility(View.VISIBLE);
        } else {
            mRangeText.setVisibility(View.GONE);
        }
    }

    /**
     * The band excluded this phone as its caretaker (IndTriggerModification leaves the flag and the
     * band in the preferences): the user is told once and the band is deleted from this phone.
     */
    private void checkCaretakerChanged() {
        SharedPreferences prefs = BandSharedPreference.get(this);
        // Returns at once unless the flag is set, which is the usual case on each resume.
        if (!prefs.getBoolean("isChanged", false)) {
            return;
        }
        final long bandId = prefs.getLong("bandId", -1);
        String bandName = prefs.getString("bandName", "");
        // Cleared before the dialog shows, so a later resume or broadcast does not raise it a
        // second time.
        prefs.edit().putBoolean("isChanged", false).apply();
        new AlertDialog.Builder(this).setTitle(R.string.caretaker_changed)
                .setMessage(getString(R.string.caretaker_changed_desc, bandName))
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the id read from the preferences above, or -1 when none was stored.
                        new DeleteBandTask(BandMainActivity.this, bandId).execute();
                    }
                }).show();
    }

    /**
     * The filter holds only two actions, so anything other than CARETAKER_CHANGED here is
     * START_REQUEST_LOCATION.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lge.band.action.CARETAKER_CHANGED".equals(intent.getAction())) {
                checkCaretakerChanged();
            } else if (BandUtils.isRoaming(context)) {
                // A location request was sent while roaming: the band's answer may not arrive.
                new AlertDialog.Builder(BandMainActivity.this).setTitle(R.string.romaing_fail)
                        .setMessage(R.string.romaing_fail_desc).setPositiveButton(R.string.ok, null).show();
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads all rows of the bands table with DatabaseUtils' projection, with no selection and
        // no sort order.
        return new CursorLoader(this, BandContract.Bands.CONTENT_URI, DatabaseUtils.BAND_PROJECTION,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared and refilled in place, so every holder of this same list object sees the new
        // bands.
        ArrayList<BandItem> bands = mBandData.getBandList();
        bands.clear();
        // Rewinds first, since a loader can deliver a cursor that has already been read.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Each index constant must match its column's place in BAND_PROJECTION, or fields land
            // in the wrong constructor arguments.
            bands.add(new BandItem(cursor.getLong(DatabaseUtils.BAND_ID_INDEX),
                    cursor.getString(DatabaseUtils.BAND_NAME_INDEX),
                    cursor.getString(DatabaseUtils.BAND_NUMBER_INDEX),
                    cursor.getDouble(DatabaseUtils.BAND_LATITUDE_INDEX),
                    cursor.getDouble(DatabaseUtils.BAND_LONGITUDE_INDEX),
                    cursor.getLong(DatabaseUtils.BAND_MEASURE_TIME_INDEX),
                    cursor.getString(DatabaseUtils.BAND_ADDRESS_INDEX),
                    cursor.getString(DatabaseUtils.BAND_GPS_TYPE_INDEX),
                    cursor.getString(DatabaseUtils.BAND_GPS_RANGE_INDEX),
                    cursor.getString(DatabaseUtils.BAND_PICTURE_ID_INDEX),
                    cursor.getString(DatabaseUtils.BAND_RANK_INDEX),
                    cursor.getInt(DatabaseUtils.BAND_SUCCESS_INDEX),
                    cursor.getString(DatabaseUtils.BAND_ZONE_INDEX),
                    cursor.getInt(DatabaseUtils.BAND_CALL_FROM_BAND_INDEX),
                    cursor.getInt(DatabaseUtils.BAND_MCC_INDEX),
                    cursor.getInt(DatabaseUtils.BAND_MNC_INDEX),
                    cursor.getInt(DatabaseUtils.BAND_ENABLE_LOCATION_INDEX)));
        }
        // Emptied before the markers are re-added from the new list.
        mBandData.clearBandMap();
        mMapHandler.addMarkersToMap();
        // The pages are refreshed before the position is clamped and the pager is moved.
        mPagerAdapter.notifyDataSetChanged();
        // A deleted band may leave the position past the end of the list.
        if (mMapHandler.getCurrentPostion() >= bands.size()) {
            // For example, with three bands on page 2 and one deleted, the size is 2 and the
            // position becomes 1; with no bands it becomes 0.
            mMapHandler.setCurrentPosition(Math.max(0, bands.size() - 1));
        }
        // Opens the requested band's page; -1 keeps the current one.
        mMapHandler.moveToCurrentPage(mBandId);
        // The markers are new: dim all but the current band's, as paging does.
        mMapHandler.setAlphaAtMarker(mMapHandler.getCurrentPostion());
        // Reset so that a later reload from a row change keeps the user's page instead of jumping
        // back.
        mBandId = -1;
    }

    /**
     * The cursor is only read inside onLoadFinished and nothing keeps it, so there is nothing to
     * release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
