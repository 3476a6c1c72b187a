/*
 * Shows every saved place of one band as a marker on a map, centres on the place whose ID came
 * with the intent, and shows that place's name and address. The same zone query as the delete
 * screen feeds onLoadFinished, which clears the map and builds one PlaceMarker per row;
 * initializeCameraPosition then jumps to the selected place. Tapping a marker or its info window
 * changes the selection and pans to it, and the edit menu item opens PlaceAddActivity for the
 * selected place. The selected ID is kept across recreation, and the loader restarts in every
 * onResume so the map is rebuilt from a new query each time.
 */
package com.lge.band.settings.place;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.DatabaseUtils;

import java.util.ArrayList;

public class PlaceDetailActivity extends BandActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Zoom used only for the first jump to the selected place; later selections keep the user's
     * current zoom.
     */
    private static final float ZOOM_LEVEL_FOCUS = 18;
    private long mBandId;
    private GoogleMap mMap;

    private ArrayList<PlaceMarker> mPlaceMarkerList;
    /**
     * Stays -1 when the intent has no zoneId; then no marker matches, so the camera and text stay
     * unchanged.
     */
    private long mSelectedPlaceId;
    private ImageButton mMapTypeButton;

    private TextView mPlaceName;
    private TextView mPlaceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_detail);
        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mSelectedPlaceId = intent.getLongExtra("zoneId", -1);

        if (mBandId == -1) {
            finish();
        }

        // The map can still be missing here; onResume tries again.
        createMapIfReady();
        mPlaceMarkerList = new ArrayList<PlaceMarker>();
        mPlaceName = (TextView) findViewById(R.id.place_name);
        mPlaceAddress = (TextView) findViewById(R.id.place_address);
        initMapTypeButton();

        // The saved value replaces the intent's, so a place picked on the map stays selected after
        // recreation.
        if (savedInstanceState != null) {
            mSelectedPlaceId = savedInstanceState.getLong("selectedPlaceId");
        }

        getLoaderManager().initLoader(0, null, this);

    }

    private void createMapIfReady() {
        if (mMap == null) {
            // getMap can return null, so the listeners are set only after a successful lookup, and
            // a later call can try again.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.setTrafficEnabled(false);
                mMap.setOnInfoWindowClickListener(this);
                mMap.setOnMarkerClickListener(this);
            }
        }
    }

    private void initMapTypeButton() {
        mMapTypeButton = (ImageButton) findViewById(R.id.map_type_button);
        changeMapTypeButtonImage();
        mMapTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any type other than hybrid switches to hybrid, and hybrid switches back to
                // normal. For example, normal goes to hybrid.
                if (mMap != null) {
                    int mapType = mMap.getMapType();

                    if (mapType != GoogleMap.MAP_TYPE_HYBRID) {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    changeMapTypeButtonImage();
                }
            }
        });
    }

    /**
     * Picks the button image from the current map type; before the map exists the image is left
     * unchanged.
     */
    private void changeMapTypeButtonImage() {
        if (mMap != null) {
            int mapType = mMap.getMapType();
            if (mapType != GoogleMap.MAP_TYPE_HYBRID) {
                mMapTypeButton.setBackgroundResource(R.drawable.btn_satellite_map);
            } else {
                mMapTypeButton.setBackgroundResource(R.drawable.btn_default_map);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Maps API is initialised before the map is fetched or CameraUpdateFactory is used.
        MapsInitializer.initialize(this);
        createMapIfReady();
        changeMapTypeButtonImage();

        // restartLoader runs a new query on every resume, so places changed while away, such as
        // after editing, are shown.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getLoaderManager().destroyLoader(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("selectedPlaceId", mSelectedPlaceId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.place_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_place:
                Intent intent = new Intent(this, PlaceAddActivity.class);
                intent.putExtra("bandId", mBandId);
                intent.putExtra("zoneId", mSelectedPlaceId);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Every item, including edit_place, is also passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(this,
                BandContract.Data.CONTENT_URI,
                DatabaseUtils.ZONE_PROJECTION,
                "mimetype=? AND band_id=?",
                new String[] { "vnd.lge.cursor.item/zone", Long.toString(mBandId) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // The list and the map's overlays are cleared together, so the list only ever holds
        // markers on the current map. When mMap is null the list stays empty.
        mPlaceMarkerList.clear();
        if (mMap != null) {
            mMap.clear();

            if (cursor != null) {

                // Finishes when the band has no places left.
                if (cursor.getCount() == 0) {
                    finish();
                }

                while (cursor.moveToNext()) {

                    long zoneId = cursor.getLong(DatabaseUtils.ZONE_ID_INDEX);
                    String zoneName = cursor.getString(DatabaseUtils.ZONE_NAME_INDEX);
                    String zoneAddress = cursor.getString(DatabaseUtils.ZONE_ADDRESS_INDEX);
                    double zoneLatitude = cursor.getDouble(DatabaseUtils.ZONE_LATITUDE_INDEX);
                    double zoneLongitude = cursor.getDouble(DatabaseUtils.ZONE_LONGITUDE_INDEX);

                    // Each PlaceMarker keeps its PlaceItem and the markers that click handling
                    // later compares against.
                    mPlaceMarkerList.add(new PlaceMarker(mMap,
                            this,
                            new PlaceItem(zoneId, zoneName, zoneAddress, zoneLatitude, zoneLongitude)));
                }
                initializeCameraPosition();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Checks every marker for the selected ID; moveCamera jumps without animation, and no match
     * leaves everything unchanged.
     */
    private void initializeCameraPosition() {

        for (PlaceMarker item : mPlaceMarkerList) {
            if (mSelectedPlaceId == item.getPlaceId()) {
                LatLng latlng = item.getPlaceMarker().getPosition();
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, ZOOM_LEVEL_FOCUS));
                updateTextView(item.getPlaceItem());
            }
        }
    }

    private void updateTextView(PlaceItem item) {
        mPlaceName.setText(item.getName());
        mPlaceAddress.setText(item.getAddress());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        moveToSelectMarker(marker);
    }

    /**
     * Either the place marker or the info marker of a PlaceMarker selects it. The pan keeps the
     * current zoom, so a map at zoom 12 stays at 12. Returns true only when some PlaceMarker
     * matched.
     */
    private boolean moveToSelectMarker(Marker marker) {

        boolean handled = false;
        CameraPosition cameraPosition = mMap.getCameraPosition();

        for (PlaceMarker item : mPlaceMarkerList) {
            if (marker.equals(item.getPlaceMarker()) || marker.equals(item.getInfoMarker())) {
                item.getPlaceMarker().showInfoWindow();
                mSelectedPlaceId = item.getPlaceId();
                updateTextView(item.getPlaceItem());
                LatLng latlng = item.getPlaceMarker().getPosition();
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, cameraPosition.zoom));
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true tells the map the click was consumed, so its default centring and info
        // window are skipped; this method shows the info window itself. Unmatched markers return
        // false and get the default behaviour.
        return moveToSelectMarker(marker);
    }
}
