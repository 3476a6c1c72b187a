/*
 * Lets the user pick a place on a map for a band, name it, and save it as a zone row in the band
 * data provider, either as a new row or as an update of an existing one. The intent's band and
 * zone ids choose add or edit mode. A cursor loader reads the band's saved zones, which are drawn
 * as markers and used for the overlap check, and in edit mode it also fills the form from the
 * edited row. Tapping the map or picking a keyword search result moves one green marker and starts
 * a background reverse-lookup thread, whose result reaches the address field through mHandler.
 * Keyword searches run in an AsyncTask that asks the places autocomplete service and falls back to
 * the platform Geocoder.
 */
package com.lge.band.settings.place;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.band.BandActivity;
import com.lge.band.R;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;
import com.lge.band.utils.CountryMonitor;
import com.lge.band.utils.DatabaseUtils;
import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.SystemConfig;
import com.lge.band.utils.ZoneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as its own listener for the location client connection, location updates, map taps, the
 * my-location button and the zone cursor loader, so all of these callbacks work on the fields
 * below.
 */
public class PlaceAddActivity extends BandActivity implements GooglePlayServicesClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener, GooglePlayServicesClient.ConnectionCallbacks, GoogleMap.OnMapClickListener,
        LocationListener, LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "PlaceAddActivity";

    /**
     * Zoom used when centering on the device location; the focus zoom is used when opening a saved
     * place in edit mode.
     */
    private static final float ZOOM_LEVEL = 14.f;
    private static final float ZOOM_LEVEL_FOCUS = 18.f;
    /**
     * Delay in milliseconds, 15 seconds, after which the my-location button shows a
     * location-unavailable toast if no location update has cancelled it.
     */
    private static final int TIME_OUT_MY_LOCAION = 15000;

    /**
     * Shared request passed to the location client on every connect: high-accuracy updates every 5
     * seconds, delivered at most every 16 ms.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000) // 5 seconds
            .setFastestInterval(16) // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Latest keyword search task; the progress dialog's cancel handlers cancel whichever task this
     * field holds when they fire.
     */
    private SearchMapTask mSearchTask = null;

    private View mRootView;
    private GoogleMap mMap;
    private EditText mPlaceNameEdit;
    private EditText mKeyword;

    /**
     * Last address text produced by the address thread; written on that background thread and read
     * by mHandler on the main thread. While it is empty, the first location update may still move
     * the camera.
     */
    private String mAddress = "";
    /**
     * Only the thread held here may publish results; starting a new lookup replaces it, so a
     * superseded thread's sendResult and setAddress calls are ignored. Volatile so a running
     * background thread sees the replacement.
     */
    private volatile AddressThread mAddressThread;

    private LocationClient mLocationClient;
    /**
     * Position of the chosen point, set by a map tap, a picked search result or the edited row;
     * addCurrentPosition marks it again after each loader reload.
     */
    private LatLng mCurrentPoint;
    private Geocoder mGeocoder;

    /**
     * True until the first location update that passes the check in onLocationChanged; a search
     * result picked before that is shown at zoom 12.
     */
    private boolean mFirst = true;

    private ProgressDialog mProgress;
    /**
     * Band id from the intent, -1 if absent; zone id from the intent, where -1 means add mode and
     * any other value is the row being edited.
     */
    private long mBandId, mPlaceId;
    /**
     * Arms the too-many-characters toast; cleared when the toast shows at 100 characters and set
     * again when the text is below 100.
     */
    private boolean mShowMaxToast = false;
    private MODE mMode = MODE.ADD;

    /**
     * The green marker of the chosen point; its position is what onSave stores and what isOverlap
     * measures from.
     */
    private Marker mMarker;
    /**
     * Markers of the band's other saved zones, rebuilt on every loader result; in edit mode the
     * edited zone is left out.
     */
    private ArrayList<PlaceMarker> mPlaceMarkerList;

    /**
     * Pending timeout started by the my-location button; the next location update or button press
     * cancels it.
     */
    private Timer mMyLocationTimer;

    private Button mSaveButton;

    /**
     * Supplies the country code that limits keyword autocomplete results to one country.
     */
    private CountryMonitor mCountryMonitor;
    /**
     * Last device location the camera was moved to; when set, keyword searches are biased to a
     * radius of 500 around it.
     */
    private LatLng mCurrentLatLng;
    private ImageButton mMapTypeButton;

    private enum MODE {
        ADD,
        EDIT
    }

    /**
     * Reads the ids, sets up the map, location client, fields and listeners, then starts loader 0,
     * whose results go to onLoadFinished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_add);

        final Intent intent = getIntent();
        mBandId = intent.getLongExtra("bandId", -1);
        mPlaceId = intent.getLongExtra("zoneId", -1);

        // A missing band id (-1) finishes the activity; any zone id other than -1 switches to edit
        // mode, which changes the title, the loader handling and the save path.
        if (mBandId == -1) finish();
        if (mPlaceId != -1) mMode = MODE.EDIT;

        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            if (isEditMode()) getActionBar().setTitle(R.string.place_edit);
        }

        mRootView = findViewById(R.id.root);

        // The map fragment may not have a map yet; onResume calls createMapIfReady again, and
        // every later use of mMap checks or depends on it being set.
        createMapIfReady();
        setUpLocationClientIfNeeded();

        mCountryMonitor = new CountryMonitor(this);
        mPlaceMarkerList = new ArrayList<>();
        mGeocoder = new Geocoder(this);

        mPlaceNameEdit = (EditText) findViewById(R.id.place_name);
        mPlaceNameEdit.addTextChangedListener(mEditTextWatcher);

        mKeyword = (EditText) findViewById(R.id.search);
        mKeyword.setSingleLine();
        mKeyword.setOnEditorActionListener(mEditActListener);
        mKeyword.addTextChangedListener(mSearchEditTextWatcher);

        mSaveButton = (Button) findViewById(R.id.btn_save);
        // Stays disabled until updateButton sees text in the name or the address field.
        mSaveButton.setEnabled(false);

        initMapTypeButton();
        // Loader 0 queries this band's zones; onLoadFinished draws them and, in edit mode, fills
        // the form.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Each click swaps the map between hybrid and normal, then refreshes the button image; a click
     * does nothing while the map is not ready.
     */
    private void initMapTypeButton() {
        mMapTypeButton = (ImageButton) findViewById(R.id.map_type_button);
        changeMapTypeButtonImage();

        mMapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMap != null) {
                    int type = mMap.getMapType();
                    if (type != GoogleMap.MAP_TYPE_HYBRID) {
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
     * Shows the satellite image while the map is not hybrid and the default image while it is, so
     * the image matches the type a click switches to.
     */
    private void changeMapTypeButtonImage() {
        if (mMap != null) {
            if (mMap.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                mMapTypeButton.setBackgroundResource(R.drawable.btn_satellite_map);
            } else {
                mMapTypeButton.setBackgroundResource(R.drawable.btn_default_map);
            }
        }
    }

    /**
     * Retries map creation, reconnects the location client that onPause disconnected, and restarts
     * the loader so the zone markers are reloaded from the provider.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MapsInitializer.initialize(this);
        createMapIfReady();
        changeMapTypeButtonImage();
        mLocationClient.connect();

        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location updates while paused; onResume connects again.
        if (mLocationClient != null) mLocationClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the zone cursor loader started in onCreate.
        getLoaderManager().destroyLoader(0);
    }

    private boolean isEditMode() {
        return mMode == MODE.EDIT;
    }

    /**
     * Leaves the screen without writing anything.
     */
    public void onCancel(View view) {
        finish();
    }

    /**
     * Validates in a fixed order and shows only the first failing rule as a toast: empty name,
     * then empty address or no marker, then a name already used by another zone of this band, then
     * a marker too close to another zone. Only when all pass is the row inserted or updated and
     * the activity finished.
     */
    public void onSave(View view) {
        final String name = mPlaceNameEdit.getText().toString().trim();
        final String address = mKeyword.getText().toString().trim();
        ContentValues values = new ContentValues();
        double latitude = 0.0;
        double longitude = 0.0;
        LatLng marker = null;

        // Coordinates stay 0.0 and marker stays null when nothing was picked, which the address
        // check below rejects before isOverlap dereferences mMarker.
        if (mMarker != null) {
            marker = mMarker.getPosition();
            latitude = marker.latitude;
            longitude = marker.longitude;
        }

        if (TextUtils.isEmpty(name)) {
            BandUtils.showToast(this, R.string.place_name_hint, Toast.LENGTH_SHORT);

        } else if (TextUtils.isEmpty(address) || marker == null) {
            BandUtils.showToast(this, R.string.noti_empty_place_address, Toast.LENGTH_SHORT);

        } else if (checkDuplicateName(name)) {
            BandUtils.showToast(this, R.string.warning_same_zone_name, Toast.LENGTH_SHORT);

        } else if (isOverlap()) {
            BandUtils.showToast(this, R.string.noti_place_overlap_global, Toast.LENGTH_SHORT);

        } else {
            // Zone columns: data1 holds the name, data5 the address text, data2 the latitude and
            // data3 the longitude.
            values.put("data1", name);
            values.put("data5", address);
            values.put("data2", latitude);
            values.put("data3", longitude);

            // Edit mode updates only the name, address and coordinates of row mPlaceId; its band
            // and mimetype stay as stored.
            if (isEditMode()) {
                getContentResolver().update(
                        BandContract.Data.CONTENT_URI,
                        values,
                        "_id=?",
                        new String[]{Long.toString(mPlaceId)}
                );
            } else {
                // A new row also needs its band and the zone mimetype, which the loader and
                // checkDuplicateName filter on.
                values.put("band_id", mBandId);
                values.put("mimetype", "vnd.lge.cursor.item/zone");
                getContentResolver().insert(BandContract.Data.CONTENT_URI, values);
            }
            finish();
        }
    }

    /**
     * True when the chosen marker is at a BandUtils.getDistance of 50.0 or less from any zone in
     * mPlaceMarkerList, stopping at the first hit; 49.9 counts as overlap, 50.1 does not. The
     * edited zone is never in that list, so moving it a little does not overlap itself.
     */
    private boolean isOverlap() {
        boolean overlap = false;
        for (PlaceMarker item : mPlaceMarkerList) {
            if (BandUtils.getDistance(mMarker.getPosition(), item.getPosition()) <= 50.0) {
                overlap = true;
                break;
            }
        }
        return overlap;
    }

    /**
     * Fetches the map from the fragment only while mMap is null; if getMap still returns null
     * nothing is configured and a later call retries. When ready it sets the tap and my-location
     * listeners and moves to a default location, zoomed to 14 only when SystemConfig.isKoreaSim is
     * true.
     */
    private void createMapIfReady() {
        if (mMap == null) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mMap = mapFragment.getMap();

            if (mMap != null) {
                mMap.setOnMapClickListener(this);
                mMap.setMyLocationEnabled(true);
                mMap.setOnMyLocationButtonClickListener(this);
                mMap.setTrafficEnabled(false);

                if (SystemConfig.isKoreaSim(this)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ZoneUtils.DEFAULT_LOCATION, ZOOM_LEVEL));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(ZoneUtils.DEFAULT_LOCATION_EU));
                }

                // On each layout pass, compares the space above the map with a share of the root
                // height: a third, or half when getIsLowDensityModel is true. Example with a
                // 1200-tall root on a normal model: r is 400, so a 700-tall map leaves 500 and
                // hides the zoom controls (and on ldpi models the map-type and my-location
                // buttons), while a 900-tall map leaves 300 and shows them.
                final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            int r = mRootView.getHeight() / (getIsLowDensityModel() ? 2: 3);
                            int topMarginForMap = mRootView.getHeight() - mapView.getHeight();

                            if (topMarginForMap > r) {
                                mMap.getUiSettings().setZoomControlsEnabled(false);
                                setMapButtonVisibilityForLdpiModel(false);
                            } else {
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                                setMapButtonVisibilityForLdpiModel(true);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Has effect only when PixelUtil.isLdpiModel is true; elsewhere the map-type and my-location
     * buttons are left as they are.
     */
    private void setMapButtonVisibilityForLdpiModel(boolean visible) {
        if (PixelUtil.isLdpiModel(this)) {
            if(mMapTypeButton != null) {
                mMapTypeButton.setVisibility(visible ? View.VISIBLE: View.GONE);
            }
            if(mMap != null) {
                mMap.getUiSettings().setMyLocationButtonEnabled(visible);
            }
        }
    }

    /**
     * Created once; this activity receives both the connection callbacks and the failure callback.
     */
    private void setUpLocationClientIfNeeded() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext(), this, this);
        }
    }

    /**
     * Restarts a 15-second timeout that toasts location-unavailable unless a location update
     * cancels it first, then tells the user either to enable a location source or to wait.
     * Returning false lets the map run its default move to the my-location point.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        LocationManager locationManager = (LocationManager) getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);

        // Drops any earlier timer so only one timeout is pending at a time.
        cancelMyLocationTimer();

        // The local reference lets the task cancel its own timer even after mMyLocationTimer has
        // been replaced or cleared; cancelling inside the first run makes the repeating schedule
        // fire only once.
        final Timer timer = new Timer();
        mMyLocationTimer = timer;
        mMyLocationTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BandUtils.showToast(PlaceAddActivity.this, R.string.current_location_unavailable, Toast.LENGTH_SHORT);
                    }
                });
                timer.cancel();
            }
        }, TIME_OUT_MY_LOCAION, TIME_OUT_MY_LOCAION);

        // Only the toast differs between the two branches; the timeout above runs in both.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // GPS 및 모바일망 모두 꺼져 있는 경우
            BandUtils.showToast(getApplicationContext(), R.string.enable_location_source, Toast.LENGTH_SHORT);
        } else {
            BandUtils.showToast(getApplicationContext(), R.string.waiting_for_location, Toast.LENGTH_SHORT);
        }
        return false;
    }

    /**
     * Does nothing when no timeout is pending; otherwise cancels it and clears the field.
     */
    private void cancelMyLocationTimer() {
        if (mMyLocationTimer != null) {
            mMyLocationTimer.cancel();
            mMyLocationTimer = null;
        }
    }

    /**
     * A failed connection is reported only as a toast; no reconnect is tried here, only the next
     * onResume connects again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        BandUtils.showToast(getApplicationContext(), R.string.current_location_unavailable, Toast.LENGTH_SHORT);
    }

    /**
     * Starts periodic updates to onLocationChanged and, in add mode only, centers the camera on
     * the last known location at once; in edit mode the camera stays on the edited place.
     */
    @Override
    public void onConnected(Bundle arg0) {
        mLocationClient.requestLocationUpdates(REQUEST, this);
        Location location = mLocationClient.getLastLocation();

        if (location != null && !isEditMode()) {
            moveCameraToCurrentLocation(location);
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Makes the tapped point the chosen place: clears the map, redraws the saved zones, adds the
     * green marker, pans there at the current zoom and starts a reverse lookup whose text later
     * replaces the address field.
     */
    @Override
    public void onMapClick(LatLng point) {

        if (mMap != null) {
            CameraPosition cp = mMap.getCameraPosition();
            // clear removes every marker, so the saved zones are added back before the new marker
            // is placed.
            mMap.clear();
            reAddPlaceMarker();
            mCurrentPoint = point;

            mMarker = mMap.addMarker(new MarkerOptions()
                            .position(mCurrentPoint)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_green))
            );

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPoint, cp.zoom));
            getCurrentAddress(mCurrentPoint); // 현재위치 주소를 받아온다
        }
    }

    /**
     * Puts each saved zone's marker back on the map after mMap.clear; PlaceMarker does the
     * drawing.
     */
    private void reAddPlaceMarker() {
        for (PlaceMarker item : mPlaceMarkerList) {
            item.addPlaceMarker(mMap);
        }
    }
    
    /**
     * On the search action hides the keyboard and calls searchUsingKeyword, returning false when a
     * search started and true when the keyword was blank. Any other editor action returns true.
     */
    private final EditText.OnEditorActionListener mEditActListener = new EditText.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean b = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                b = !searchUsingKeyword();
            } else {
                b = true;
            }
            return b;
        }
    };

    /**
     * After each change of the name field, checks the 100-character cap and refreshes the save
     * button.
     */
    private final TextWatcher mEditTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkMaxInput(mPlaceNameEdit);
            updateButton();
        }
    };

    /**
     * Same as the name watcher, for the address field; it also fires when mHandler writes a lookup
     * result into that field.
     */
    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkMaxInput(mKeyword);
            updateButton();
        }
    };

    /**
     * Shows the too-many-characters toast once per time the text reaches exactly 100 characters:
     * reaching 100 shows it and clears mShowMaxToast, further edits at 100 stay silent, and
     * dropping to 99 arms it again. A length above 100 neither shows the toast nor re-arms it.
     */
    private void checkMaxInput(EditText editText) {
        if (editText.getText().length() == 100 && mShowMaxToast) {
            BandUtils.showToast(this, R.string.too_many_characters, Toast.LENGTH_SHORT);
            mShowMaxToast = false;
        } else if (editText.getText().length() < 100) {
            mShowMaxToast = true;
        }
    }

    /**
     * Enables save when either field has text; onSave still demands a name, an address and a
     * marker.
     */
    private void updateButton() {
        if (mPlaceNameEdit.getText().length() == 0 && mKeyword.getText().length() == 0) {
            mSaveButton.setEnabled(false);
        } else {
            mSaveButton.setEnabled(true);
        }
    }


    /**
     * Scans this band's zones for an exact, case-sensitive match with the name; in edit mode the
     * edited row is excluded by the _id!=? clause, so keeping its own name passes. The cursor is
     * closed in finally even if the scan throws.
     */
    private boolean checkDuplicateName(String name) {
        Cursor cursor = null;
        String selection, selArgs[];
        boolean contained = false;
        try {
            if (isEditMode()) {
                selection = "mimetype=? AND band_id=? AND _id!=?";
                selArgs = new String[]{
                        "vnd.lge.cursor.item/zone",
                        Long.toString(mBandId),
                        Long.toString(mPlaceId),
                };
            } else {
                selection = "mimetype=? AND band_id=?";
                selArgs = new String[]{
                        "vnd.lge.cursor.item/zone",
                        Long.toString(mBandId),
                };
            }

            cursor = getContentResolver().query(
                    BandContract.Data.CONTENT_URI,
                    DatabaseUtils.ZONE_PROJECTION,
                    selection,
                    selArgs,
                    null
            );

            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(DatabaseUtils.ZONE_NAME_INDEX))) {
                    contained = true;
                    break;
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return contained;
    }

    /**
     * Starts a new SearchMapTask with the trimmed keyword and reports whether one was started; a
     * blank keyword starts nothing and returns false.
     */
    private boolean searchUsingKeyword() {

        boolean searched = false;
        String address = mKeyword.getText().toString().trim();
        if (!TextUtils.isEmpty(address)) {
            mSearchTask = new SearchMapTask();
            mSearchTask.execute(address);
            searched = true;
        }
        return searched;
    }

    /**
     * Interrupts and replaces any running lookup; replacing mAddressThread is what drops the old
     * thread's results, since a thread posts only while it is still the current one.
     */
    public void getCurrentAddress(LatLng location) {
        if (mAddressThread != null) {
            mAddressThread.interrupt();
            mAddressThread = null;
        }

        // Start lengthy operation in a background thread
        mAddressThread = new AddressThread(location.latitude, location.longitude);
        mAddressThread.start();
    }


    /**
     * Every update cancels the my-location timeout. The camera moves only on the first update that
     * arrives while the map exists and no address has been resolved, and only in add mode; mFirst
     * is cleared only when that check passes.
     */
    @Override
    public void onLocationChanged(Location location) {

        cancelMyLocationTimer();

        if (mFirst && TextUtils.isEmpty(mAddress) && mMap != null) {

            if (!isEditMode()) moveCameraToCurrentLocation(location);

            mFirst = false;
        }
    }

    /**
     * Stores the location as mCurrentLatLng, which later biases keyword searches, and animates the
     * camera there at zoom 14.
     */
    private void moveCameraToCurrentLocation(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        mCurrentLatLng = new LatLng(lat, lon);
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLatLng, ZOOM_LEVEL));
    }

    /**
     * Background reverse lookup for one point: tries the platform Geocoder first and, when that
     * yields no text, the HTTP geocode service. Results reach the main thread through mHandler as
     * what 0 (no address), 1 (show mAddress) or 2 (network error), and only while this thread is
     * still mAddressThread.
     */
    private class AddressThread extends Thread {

        HttpURLConnection mHttpConnection;
        Double mLatitude;
        Double mLongitude;
        String mAddressString;

        public AddressThread(double latitude, double longitude) {
            // Coordinates as latitude, comma, longitude text for the latlng query parameter, for
            // example 37.5,127.0.
            mAddressString = latitude + "," + longitude;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public void run() {
            StringBuilder resultAddress = new StringBuilder();

            try {
                // Asks for at most one address; an IOException only leaves the result empty so the
                // HTTP path is tried.
                List<Address> listAddresses = mGeocoder.getFromLocation(mLatitude, mLongitude, 1);
                if (listAddresses != null && listAddresses.size() > 0) {
                    Locale locale = getResources().getConfiguration().locale;
                    resultAddress.append(BandUtils.getAddressFromGeocoder(locale, listAddresses.get(0)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When the Geocoder text is empty the HTTP path runs and a what-1 message follows it,
            // which writes the current mAddress into the address field.
            if (TextUtils.isEmpty(resultAddress.toString())) {
                processUsingHttpConnection(makeSearchString());
                sendResult(1);
            } else {
                setAddress(resultAddress);
            }
        }

        /**
         * Fetches the XML geocode response with one-minute connect and read timeouts, takes the
         * first result element's formatted_address, strips the country name and publishes it. A
         * non-200 status or no result posts 0, an unknown host or refused connection posts 2, any
         * other exception posts 0; the stream and connection are closed in finally.
         */
        private void processUsingHttpConnection(String url) {
            InputStream inputStream = null;
            try {
                URL httpUrl = new URL(url);
                mHttpConnection = (HttpURLConnection) httpUrl.openConnection();
                mHttpConnection.setConnectTimeout(1000 * 60);
                mHttpConnection.setReadTimeout(1000 * 60);

                if (mHttpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = mHttpConnection.getInputStream();

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document dom = db.parse(inputStream);
                    Element docEle = dom.getDocumentElement();
                    Element element;
                    Locale locale = getResources().getConfiguration().locale;

                    NodeList nl = docEle.getElementsByTagName("result");
                    if (nl != null && nl.getLength() > 0) {
                        element = (Element) nl.item(0);
                        Element addr = (Element) element.getElementsByTagName("formatted_address").item(0);
                        StringBuilder resultBuilder = new StringBuilder();
                        // Takes the text node of formatted_address; a result without that element
                        // leaves addr null and ends in the generic catch, which posts 0.
                        resultBuilder.append(addr.getFirstChild().getNodeValue());

                        removeCountry(locale, element, addr, resultBuilder);

                        if (mAddressThread == this) mAddress = "";
                        setAddress(resultBuilder);
                    } else {
                        CLog.d("There are no result from HTTP.");
                        sendResult(0);
                    }
                } else {
                    Log.e(TAG, "HttpURLConnection error.");
                    sendResult(0);
                }
            } catch (UnknownHostException e) {
                sendResult(2);
            } catch (ConnectException e) {
                sendResult(2);
            } catch (Exception e) {
                Log.e(TAG, "Address lookup failed.", e);
                sendResult(0);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (mHttpConnection != null) {
                    mHttpConnection.disconnect();
                }
            }
        }

        /**
         * Posts the given what code only while this thread is still the current lookup.
         */
        private void sendResult(int what) {
            if (mAddressThread == this) mHandler.sendEmptyMessage(what);
        }

        /**
         * Stores the text in mAddress and posts 1 to show it, or 0 when it is empty; a superseded
         * thread returns without touching mAddress.
         */
        private void setAddress(StringBuilder resultBuilder) {
            if (mAddressThread != this) return;
            mAddress = resultBuilder.toString();

            if (TextUtils.isEmpty(mAddress)) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }

        /**
         * Finds the long_name of the first address_component whose type is country, then trims it
         * from the text: in Korean the leading name and one space, otherwise a trailing comma,
         * space and name. Example: "Paris, France" with country "France" gives pos 13 - (6 + 2) =
         * 5, and deleting from 5 leaves "Paris". Without a country component the text is
         * unchanged.
         */
        private void removeCountry(Locale locale, Element element, Element addr, StringBuilder resultBuilder) {
            String countryName = "";

            NodeList addressComponents = element.getElementsByTagName("address_component");
            int numOfAddressComponent = addressComponents.getLength();

            for (int i = 0; i < numOfAddressComponent; i++) {
                Element addressComponent = (Element) addressComponents.item(i);
                NodeList types = addressComponent.getElementsByTagName("type");
                int numOfTypes = types.getLength();

                for (int j = 0; j < numOfTypes; j++) {
                    Element type = (Element) types.item(j);
                    String typeValue = type.getFirstChild().getNodeValue();
                    if ("country".equals(typeValue)) {
                        Element longName = (Element) addressComponent.getElementsByTagName("long_name").item(0);
                        countryName = longName.getFirstChild().getNodeValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(countryName)) break;
            }

            if (!TextUtils.isEmpty(countryName)) {
                if (locale.getLanguage().equalsIgnoreCase(Locale.KOREAN.getLanguage())) {
                    if (addr.getFirstChild().getNodeValue().startsWith(countryName + " ")) {
                        resultBuilder.delete(0, countryName.length() + 1);
                    }
                } else {
                    if (addr.getFirstChild().getNodeValue().endsWith(", " + countryName)) {
                        int pos = resultBuilder.length() - (countryName.length() + 2);
                        resultBuilder.delete(pos, resultBuilder.length());
                    }
                }
            }
        }

        /**
         * Builds the reverse geocode query from the latitude,longitude text and the UI language
         * code, so the address comes back in that language; the base address first goes through
         * PlaceAutoCompleteUtil.serverUrl.
         */
        public String makeSearchString() {
            Locale locale = getResources().getConfiguration().locale;
            return PlaceAutoCompleteUtil.serverUrl("http://maps.google.com/maps/api/geocode/xml") + "?"
                    + "latlng=" + mAddressString
                    + "&sensor=true"
                    + "&language=" + locale.getLanguage();
        }
    }

    /**
     * Created with the activity, so it handles messages on the main looper and applies lookup
     * results to the address field: 0 toasts no-address and empties it, 2 toasts a network warning
     * and empties it, and any other code shows mAddress with the cursor at its end.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    BandUtils.showToast(PlaceAddActivity.this, R.string.no_address_result, Toast.LENGTH_SHORT);
                    mAddress = "";
                    // Setting the text also fires the address watcher, so the save button follows
                    // the new content.
                    mKeyword.setText(mAddress);
                    break;
                case 2:
                    BandUtils.showToast(PlaceAddActivity.this, R.string.warning_network_connect, Toast.LENGTH_SHORT);
                    mAddress = "";
                    mKeyword.setText(mAddress);
                    break;
                default:
                    mKeyword.setText(mAddress);
                    mKeyword.setSelection(mKeyword.getText().length());
                    break;
            }
        }
    };


    /**
     * Selects every zone row of this band, the edited one included; onLoadFinished separates it
     * from the others.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this,
                BandContract.Data.CONTENT_URI,
                DatabaseUtils.ZONE_PROJECTION,
                "mimetype=? AND band_id=?",
                new String[]{
                        "vnd.lge.cursor.item/zone",
                        Long.toString(mBandId),
                }, null);
    }

    /**
     * Rebuilds the map on each result: clears markers, restores the chosen point's marker, then
     * adds a PlaceMarker for every other zone. In edit mode the edited row fills the form and
     * places the marker only while mCurrentPoint is null, so a reload after the user picked a new
     * point keeps that choice.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        mPlaceMarkerList.clear();

        if (mMap != null) {
            mMap.clear();

            addCurrentPosition();

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(DatabaseUtils.ZONE_ID_INDEX);
                    String name = cursor.getString(DatabaseUtils.ZONE_NAME_INDEX);
                    String address = cursor.getString(DatabaseUtils.ZONE_ADDRESS_INDEX);
                    double latitude = cursor.getDouble(DatabaseUtils.ZONE_LATITUDE_INDEX);
                    double longitude = cursor.getDouble(DatabaseUtils.ZONE_LONGITUDE_INDEX);

                    // The edited row is only used to fill the form; it is never added to
                    // mPlaceMarkerList, so isOverlap ignores it.
                    if (isEditMode() && mPlaceId == id) {
                        if (mCurrentPoint == null) {
                            mCurrentPoint = new LatLng(latitude, longitude);
                            mKeyword.setText(address);
                            mMarker = mMap.addMarker(new MarkerOptions()
                                            .position(mCurrentPoint)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_green))
                            );
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    mCurrentPoint,
                                    ZOOM_LEVEL_FOCUS
                            ));
                            // Both setText calls fire the text watchers, which enables the save
                            // button.
                            mPlaceNameEdit.setText(name);
                        }
                    } else {
                        mPlaceMarkerList.add(
                                new PlaceMarker(
                                        mMap,
                                        this,
                                        new PlaceItem(id, name, address, latitude, longitude)
                                )
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Adds the green marker at the chosen point again after a clear and points mMarker at that new
     * marker.
     */
    private void addCurrentPosition() {
        if (mCurrentPoint != null) {
            mMarker = mMap.addMarker(new MarkerOptions()
                            .position(mCurrentPoint)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_green))
            );
        }
    }

    /**
     * Shows the search results in a list dialog; the three lists are parallel, so index which
     * picks the address text, name and position of one result. Picking one acts like a map tap at
     * that position, zooming to 12 if mFirst is still true, else keeping the zoom, and starts a
     * reverse lookup that replaces the address field text.
     */
    private void showSearchResultDialog(
            ArrayList<String> resultList, final ArrayList<String> resultNameList, final ArrayList<LatLng> resultLatLngList
    ) {

        PlaceSearchResultAdapter adapter = new PlaceSearchResultAdapter(this, resultList, resultNameList);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mMap != null) {
                    mMap.clear();
                    reAddPlaceMarker();
                    mCurrentPoint = resultLatLngList.get(which);
                    mMarker = mMap.addMarker(new MarkerOptions()
                                    .position(mCurrentPoint)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_green))
                    );
                    CameraPosition cp = mMap.getCameraPosition();
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentPoint, mFirst ? 12.f : cp.zoom));
                    getCurrentAddress(mCurrentPoint); // 현재위치 주소를 받아온다
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setAdapter(adapter, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    // ------------------------------------------------------------------------------
    // Inner class so that the running search can be cancelled from the progress dialog.
    private class SearchMapTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Geocoder attempts in the fallback; the loop ends early on a non-null list or once the
         * task is cancelled.
         */
        private static final short MAX_RETRY = 3;

        /**
         * Parallel lists filled in doInBackground: display text, place name and position of one
         * result share an index.
         */
        private ArrayList<String> mResultList;
        private ArrayList<String> mResultNameList;
        private ArrayList<LatLng> mResultLatLngList;
        /**
         * Set when the host is unknown or the connection is refused, so onPostExecute shows the
         * network warning instead of no-results.
         */
        private boolean mConnectionError = false;

        /**
         * Replaces any open progress dialog with a new cancelable one whose back press and cancel
         * button both cancel mSearchTask.
         */
        @Override
        protected void onPreExecute() {
            if (mProgress != null) {
                mProgress.dismiss();
            }

            mProgress = new ProgressDialog(PlaceAddActivity.this);
            mProgress.setMessage(getString(R.string.searching));
            mProgress.setCancelable(true);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSearchTask.cancel(true);
                }
            });
            mProgress.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mSearchTask.cancel(true);
                }
            });
            mProgress.show();
        }

        /**
         * Queries autocomplete; when the status check fails it returns the Geocoder fallback's
         * result, otherwise it fetches details for each suggestion and returns true. Network
         * errors set mConnectionError and return false; JSON and other IO errors return false.
         */
        @Override
        protected Boolean doInBackground(String... params) {

            mResultList = new ArrayList<>();
            mResultLatLngList = new ArrayList<>();
            mResultNameList = new ArrayList<>();

            PlaceJSONParser parser = new PlaceJSONParser();
            List<HashMap<String, String>> placeList = null;

            try {
                StringBuilder sb = makeQueryExtention(params);

                String data = PlaceAutoCompleteUtil.downloadJsonData(sb.toString());
                JSONObject jObject = new JSONObject(data);

                if (PlaceAutoCompleteUtil.checkStatus(jObject)) {
                    placeList = parser.parse(jObject);
                } else {
                    return getSuggestionFromGeoCoder(params);
                }

                // make description
                getSuggestionFromServer(placeList);

            } catch (ConnectException e) {
                // These catches come before the IOException catch because both exceptions are its
                // subclasses.
                mConnectionError = true;
                return false;
            } catch (UnknownHostException e) {
                mConnectionError = true;
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        /**
         * Up to three getFromLocationName calls for the keyword, each asking for at most 3
         * matches; an exception or a null list counts as a failed attempt. An empty list also ends
         * the loop and returns false. Each match adds its formatted address, feature name and
         * coordinates to the three lists.
         */
        private Boolean getSuggestionFromGeoCoder(String... params) {
            List<Address> listAddresses = null;
            short retry = 0;

            while (retry < MAX_RETRY && !isCancelled()) {
                try {
                    listAddresses = mGeocoder.getFromLocationName(params[0], 3);
                    if (listAddresses != null) {
                        break;
                    }

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                retry++;
            }

            if (listAddresses != null && listAddresses.size() > 0) {
                Locale locale = getResources().getConfiguration().locale;
                for (int i = 0; i < listAddresses.size(); i++) {
                    mResultList.add(BandUtils.getAddressFromGeocoder(locale, listAddresses.get(i)));
                    mResultNameList.add(listAddresses.get(i).getFeatureName());
                    mResultLatLngList.add(new LatLng(
                            listAddresses.get(i).getLatitude(),
                            listAddresses.get(i).getLongitude()
                    ));
                }
                return true;
            }
            return false;
        }

        /**
         * Builds the autocomplete request: fixed parameters, results limited to the device country
         * code in lower case, a radius of 500 around the last device location when known, and the
         * keyword URL-encoded as UTF-8, so "city hall" becomes input=city+hall.
         */
        private StringBuilder makeQueryExtention(String... params) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder(PlaceAutoCompleteUtil.serverUrl("https://maps.googleapis.com/maps/api/place/autocomplete/json"));
            sb.append("?sensor=false");
            sb.append("&key=YOUR_API_KEY");

            sb.append("&components=country:" + mCountryMonitor.getCountryIso().toLowerCase());
            if (mCurrentLatLng != null) {
                sb.append("&location="
                        + mCurrentLatLng.latitude + "," + mCurrentLatLng.longitude
                        + "&radius=500");
            }
            sb.append("&input=" + URLEncoder.encode(params[0], "utf-8"));
            return sb;
        }

        /**
         * For each autocomplete entry fetches place details by place_id, one request per entry,
         * and appends the description with the country removed, the detail name, and the parsed
         * lat and lng.
         */
        private void getSuggestionFromServer(List<HashMap<String, String>> placeList)
                throws UnknownHostException, ConnectException, JSONException {
            for (int i = 0; i < placeList.size(); i++) {
                HashMap<String, String> hm = placeList.get(i);
                String detailPlace = PlaceAutoCompleteUtil.getPlaceDetails(hm.get("place_id"));
                JSONObject jObject = new JSONObject(detailPlace);
                HashMap<String, String> placeDetailHm = (HashMap<String, String>)
                        PlaceAutoCompleteUtil.parseDetailPlace(jObject).get(0);

                StringBuilder sb = new StringBuilder(hm.get("description"));
                PlaceAutoCompleteUtil.removeCountryString(sb);
                mResultList.add(sb.toString());
                mResultNameList.add(placeDetailHm.get("name"));
                mResultLatLngList.add(new LatLng(
                        Double.parseDouble(placeDetailHm.get("lat")),
                        Double.parseDouble(placeDetailHm.get("lng"))
                ));
            }
        }

        /**
         * Closes the progress dialog, then shows the result list if the task succeeded with at
         * least one entry, otherwise a network warning or a no-results toast.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgress != null) {
                mProgress.dismiss();
            }
            mProgress = null;

            // result can be true with an empty list when autocomplete succeeds but yields no
            // entries, which ends in the no-results toast.
            if (result && mResultList.size() > 0) {
                showSearchResultDialog(mResultList, mResultNameList, mResultLatLngList);
            } else {
                if (mConnectionError) {
                    BandUtils.showToast(PlaceAddActivity.this, R.string.warning_network_connect, Toast.LENGTH_SHORT);
                } else {
                    BandUtils.showToast(PlaceAddActivity.this, R.string.no_search_result, Toast.LENGTH_SHORT);
                }
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task, so a dialog still showing is
         * dismissed here.
         */
        @Override
        protected void onCancelled() {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
                mProgress = null;
            }
            super.onCancelled();
        }
    }
}
