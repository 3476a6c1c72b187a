/*
 * Shows one stored location of one band on an embedded MapView. onCreate reads the band id, list
 * position and location id from the launching intent, sets up a MapHandler around a shared
 * LocationItem list, and starts a CursorLoader that queries the location row matching both ids.
 * onLoadFinished refills the shared list, updates the range note, then has the handler place
 * markers and position the camera. The activity lifecycle callbacks are forwarded to the MapView,
 * and a button switches the map between normal and hybrid types.
 */
package com.lge.band.tracking;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.widget.StrokeTextView;

import java.util.ArrayList;

public class BandLocationActivity extends BandActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * -1 means no band id was given; a value saved in the instance state takes priority over the
     * intent value.
     */
    private long mBandId;
    /**
     * Index passed to ResourceConfig to pick the colour of the range note.
     */
    int mBandPosition;
    /**
     * Read only from the intent and never put into outState.
     */
    private long mLocationId;

    StrokeTextView mRangeText;

    /**
     * The same list instance is handed to MapHandler in initialize, so onLoadFinished clears and
     * refills it rather than replacing it.
     */
    private ArrayList<LocationItem> mLocationList;

    private MapHandler mMapHandler;

    MapView mMapView;
    View mBandInfoSection;
    ImageButton mMapTypeButton;
    TextView mStatus;
    TextView mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActionBar() != null) {
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setDisplayShowTitleEnabled(true);
        }
        setContentView(R.layout.activity_tracking);

        Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mBandPosition = intent.getIntExtra("bandItemPosition", 0);

        if (savedInstanceState != null) {
            mBandId = savedInstanceState.getLong("bandId");
            mBandPosition = savedInstanceState.getInt(
                    "bandItemPosition", 0);
        }
        if (mBandId == -1) {
            finish();
        }

        mLocationId = intent.getLongExtra("locationId", -1);
        if (mLocationId == -1) {
            finish();
        }

        // Must run before initView, because changeMapTypeButtonImage reads mMapHandler; swapping
        // the two calls would cause a NullPointerException.
        initialize();

        initView(savedInstanceState);

        // Loader id 0 matches the destroyLoader(0) call in onDestroy.
        getLoaderManager().initLoader(0, null, this);
    }

    private void initialize() {
        mLocationList = new ArrayList<LocationItem>();
        mMapHandler = new MapHandler(this, mLocationList);
    }

    private void initView(Bundle savedInstanceState) {
        mMapView = (MapView) findViewById(R.id.tracking_map);
        // A MapView must receive the activity's lifecycle events itself, starting with onCreate
        // and the saved bundle; the overrides below forward the rest.
        mMapView.onCreate(savedInstanceState);
        mRangeText = (StrokeTextView) findViewById(R.id.rangeNote);
        mBandInfoSection = findViewById(R.id.band_info);
        mStatus = (TextView) findViewById(R.id.band_location_status);
        mAddress = (TextView) findViewById(R.id.band_location_address);

        initMapTypeButton();
    }

    private void initMapTypeButton() {
        mMapTypeButton = (ImageButton) findViewById(R.id.map_type_button);
        changeMapTypeButtonImage();

        // Any type other than hybrid switches to hybrid, and hybrid switches back to normal.
        // Clicks are ignored while the handler reports the map as not enabled.
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMapHandler != null && mMapHandler.isMapEnabled()) {
                    int type = mMapHandler.getMapType();
                    if (type != GoogleMap.MAP_TYPE_HYBRID) {
                        mMapHandler.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mMapHandler.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    changeMapTypeButtonImage();
                }
            }
        });
    }

    /**
     * Uses btn_satellite_map for every non-hybrid type and btn_default_map for hybrid, matching
     * the toggle in the click listener.
     */
    private void changeMapTypeButtonImage() {
        if (mMapHandler.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
            mMapTypeButton.setBackgroundResource(R.drawable.btn_satellite_map);
        } else {
            mMapTypeButton.setBackgroundResource(R.drawable.btn_default_map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Maps classes are initialised before the view resumes and before the handler sets up
        // the map for the first time.
        MapsInitializer.initialize(this);
        mMapView.onResume();
        mMapHandler.setUpMapIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Only the band id and position are saved; the location id is taken from the intent again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bandId", mBandId);
        outState.putInt("bandItemPosition", mBandPosition);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // Loader
    // ////////////////////////////////////////////////////////////////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The two placeholders are bound in order. For example, band 3 and location 42 give
        // "band_id=? AND _id=?" with the arguments {"3", "42"}, so a row is returned only if that
        // location belongs to that band.
        StringBuffer selection = new StringBuffer();
        selection.append("band_id=?");
        selection.append(" AND ");
        selection.append("_id=?");

        return new CursorLoader(this,
                BandContract.Locations.CONTENT_URI,
                DatabaseUtils.LOCATION_PROJECTION, selection.toString(),
                new String[] {
                        Long.toString(mBandId), Long.toString(mLocationId)
                }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Cleared on every delivery so the map handler never sees stale rows. An empty cursor only
        // shows a toast and leaves the map alone, and a null cursor does nothing.
        mLocationList.clear();

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                BandUtils.showToast(this, R.string.no_location, 0);
            } else {
                // Rewinds first, because a cursor delivered again may already be positioned; the
                // loop then visits every row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(DatabaseUtils.LOCATION_ID_INDEX);
                    double latitude = cursor
                            .getDouble(DatabaseUtils.LOCATION_LATITUDE_INDEX);
                    double longitude = cursor
                            .getDouble(DatabaseUtils.LOCATION_LONGITUDE_INDEX);
                    String address = cursor.getString(DatabaseUtils.LOCATION_ADDRESS_INDEX);
                    long measureTime = cursor
                            .getLong(DatabaseUtils.LOCATION_MEASURE_TIME_INDEX);
                    String gpsType = cursor
                            .getString(DatabaseUtils.LOCATION_TYPE_INDEX);
                    String range = cursor
                            .getString(DatabaseUtils.LOCATION_RANGE_INDEX);
                    String imagePath = cursor
                            .getString(DatabaseUtils.LOCATION_BAND_PHOTO_INDEX);

                    mLocationList.add(new LocationItem(id, latitude, longitude, address,
                            measureTime, gpsType, range, imagePath));
                    // Called once per row, so if several rows match, the range of the last row
                    // decides the note.
                    showGpsRange(gpsType, range);
                }
                // Markers and the camera are set only after all rows are in the shared list.
                mMapHandler.addMakerToMap();
                mMapHandler.initializeCameraPosition();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing to do
    }

    /**
     * Rebuilds the whole activity; onSaveInstanceState keeps the band id and position across the
     * rebuild.
     */
    @Override
    protected void refreshUI() {
        recreate();
    }

    /**
     * A range that does not parse as an integer, including null or an empty string, becomes "0"
     * and hides the note. For example, "150" shows range_noti filled with "150" in the band's
     * stroke colour, while "abc" or " 150" hide it.
     */
    void showGpsRange(String gpsType, String range) {
        try {
            Integer.parseInt(range);
        } catch (NumberFormatException ex) {
            range = "0";
        }

        if (!TextUtils.isEmpty(range) && Integer.parseInt(range) != 0) {
            String text = getBaseContext().getResources().getString(R.string.range_noti, range);
            mRangeText.setText(text);
            mRangeText.setTextColor(getBaseContext().getResources().getColor(
                    ResourceConfig.getBandCicleStrokeColor(mBandPosition)));
            mRangeText.setVisibility(View.VISIBLE);
        } else {
            mRangeText.setVisibility(View.GONE);
        }
    }
}
