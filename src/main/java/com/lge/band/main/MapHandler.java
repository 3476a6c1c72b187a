/*
 * Drives the map half of the main screen: it gets the GoogleMap from the activity's MapView, draws
 * a MapMarker for each band with a usable location, and moves the camera to the band the view
 * pager shows. Band items and their markers are shared through the BandData singleton, which
 * addMarkersToMap fills and the camera, alpha and click code read back by list index. A
 * LocationClient feeds the phone's own position into mCurrentLocation, the fallback camera target
 * when a band has no location. The mFirst flag lets the first map load or the first location fix
 * place the camera once; after that, page changes move it.
 */
package com.lge.band.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.PixelUtil;
import com.lge.band.utils.SystemConfig;

/**
 * Acts as the connection callback, failure listener and location listener of its own
 * LocationClient.
 */
class MapHandler implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private BandData mBandData;

    private GoogleMap mMap; // Might be null if Google Play services APK is not
    // available.
    private BandMainActivity mActivity;
    /**
     * True until the camera has been placed once, by onMapLoaded or by the first
     * onLocationChanged. While it is true, moveCameraPosition takes its zoom from the band's range
     * instead of the current zoom.
     */
    private boolean mFirst = true;

    private ViewPager mViewPager;
    private TabPagerListener mTabPagerListener;

    private LocationClient mLocationClient;
    private Location mLastLocation;
    /**
     * The phone's position. It is seeded from the last known fix in onConnected and set again by
     * the first update. While it is null, the camera falls back to the default location or does
     * not move.
     */
    private LatLng mCurrentLocation;

    private static final float KID_ZOOM_LEVEL = 16;
    
    /**
     * Fixed fallback target, used only when the phone position is unknown and
     * SystemConfig.isKoreaSim returns true.
     */
    private static final LatLng DEFAULT_LOCATION_KOREA = new LatLng(37.527951,  126.929071);

    /**
     * Asks for high-accuracy updates every 1000 ms and accepts them as often as every 16 ms. It is
     * registered in onConnected.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(1000).setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * Set after a move that could not center on a known phone position. The next band-centered
     * move then computes its zoom from the band's range instead of keeping the current zoom, and
     * clears the flag.
     */
    private boolean mNeedGetZoomLevel = false;

    // current position in view pager
    private int mCurrentPosition = 0;

    /**
     * The activity's layout must already contain R.id.map, because setUpMapIfNeeded looks it up at
     * once. The LocationClient is only created here, not connected; onConnected runs once it gets
     * connected.
     */
    public MapHandler(BandMainActivity activity) {
        mActivity = activity;
        mBandData = BandData.getInstance();
        setUpMapIfNeeded();
        setUpLocationClientIfNeeded();
    }

    void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    void setTabPagerListener(TabPagerListener listener) {
        mTabPagerListener = listener;
    }

    
    
    
    /**
     * Can be called repeatedly, since only the first successful getMap configures the map. If
     * getMap returns null, mMap stays null and most map methods below skip their work.
     */
    void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = ((MapView) mActivity.findViewById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    
    
    /**
     * Markers are added before the load callback is registered. The first load then places the
     * camera a single time.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        addMarkersToMap();
        mMap.setOnMarkerClickListener(mMarkerClickListener);
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // Guarded by mFirst so that, if a location update has already placed the camera, a
                // later map load does not move it again.
                if (mFirst) {
                    initializeCameraPosition();
                    mFirst = false;
                }
            }
        });
    }

    
    
    
    // set current map position
    void initializeCameraPosition() {
        if (mMap != null) {

            // With no bands, or when BandData reports no markers, the camera targets the phone.
            // Otherwise it targets the band at mCurrentPosition.
            if (mBandData.getBandList().size() == 0 || mBandData.isMarkerEmpty()) {
                moveCameraToParentCurrentLocation();
            } else {
                moveCameraPosition(mCurrentPosition);
            }
        }
    }
    
    
    /**
     * Callers must have checked mMap for null. With a known phone position the camera centers
     * there at KID_ZOOM_LEVEL. Otherwise it jumps to the default location only on a Korean SIM and
     * else stays where it is.
     */
    private void moveCameraToParentCurrentLocation() {
            if (mCurrentLocation != null) {
                CameraPosition cameraPosition = CameraPosition.builder().target(mCurrentLocation).zoom(KID_ZOOM_LEVEL).build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                if (SystemConfig.isKoreaSim(mActivity)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LOCATION_KOREA,
                            KID_ZOOM_LEVEL));
                }
                
                // Set in the unknown-position case so that the next band move picks a range-based
                // zoom.
                mNeedGetZoomLevel = true;
            }
    }
    

    // Change current map position when page is changed
    void moveCameraPosition(int page) {

        // page must be a valid index into BandData's band list, because get(page) throws for
        // anything else.
        if (mMap != null) {
            
            float currentZoom = mMap.getCameraPosition().zoom;
            

            // A band at exactly (0, 0), or with location disabled, counts as having no position.
            // This is the same test addMarkersToMap uses, so such bands have no marker and the
            // camera goes to the phone instead.
            if (   (mBandData.getBandList().get(page).getLatitude() == 0 
                    && mBandData.getBandList().get(page).getLongitude() == 0) 
                    || mBandData.getBandList().get(page).isEnableLocation() == false) {
                
                moveCameraToParentCurrentLocation();
            }

            else {
                    
                    // The range must be a numeric string; a null or non-numeric range makes
                    // parseInt throw NumberFormatException.
                    int radius = Integer.parseInt(mBandData.getBandList().get(page).getRange());
                    
                    // Normally the current zoom is kept, so swiping pages keeps the user's zoom.
                    // After a fallback move, or before the first placement,
                    // BandUtils.getDefaultZoomLevel derives the zoom from the radius instead.
                    // mFirst is not cleared here.
                    float zoom = currentZoom;
                    if (mNeedGetZoomLevel == true) {
                        zoom = BandUtils.getDefaultZoomLevel(radius);
                        mNeedGetZoomLevel = false;
                    }
                    else if (mFirst) {
                        zoom = BandUtils.getDefaultZoomLevel(radius);
                    }

                    CameraPosition cameraPosition = CameraPosition.builder()
                            .target(mBandData.getBandList().get(page).getLatLng())
                            .zoom(zoom).build();  
                    
                    // Jumps to the band, then animates a vertical scroll of 60 dp on low-density
                    // screens or 120 dp otherwise, converted to pixels. The band's point then
                    // shows above the screen center.
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    mMap.animateCamera(CameraUpdateFactory.scrollBy(0, PixelUtil.dipToPixel(mActivity,
                            PixelUtil.isLowDensity(mActivity) ? 60
                                    : 120)));
                
            }

        }
    }

    /**
     * Rebuilds all markers. mMap.clear removes every shape already drawn, then each band is mapped
     * in BandData either to a new MapMarker or to null when it has no usable position.
     */
    void addMarkersToMap() {

        if (mMap != null) {

            // all child marker clear before add marker
            mMap.clear();

            if (mBandData.getBandList().size() > 0) {
                for (int i = 0; i < mBandData.getBandList().size(); i++) {

                    BandItem bandItem = mBandData.getBandList().get(i);

                    if (   bandItem.getLatitude() == 0 
                        && bandItem.getLongitude() == 0 
                        || bandItem.isEnableLocation() == false) {
                        mBandData.putMapMarker(bandItem, null);
                    }

                    else {
                        // The list index i picks the marker icon and the circle colors, so a
                        // band's look follows its position in the list.
                        MapMarker mapMarker = new MapMarker(mMap, mActivity, mBandData
                                .getBandList().get(i), i);
                        mBandData.putMapMarker(bandItem, mapMarker);
                    }

                }
            }
        }
    }

    // set alpha at select marker
    void setAlphaAtMarker(int page) {

        // Highlights the band at page: its markers become opaque and its circle shows. Every other
        // band drops to 0.3 alpha, and MapMarker.setAlpha hides its circle. Bands mapped to null
        // are skipped.
        if (mBandData.getBandList().size() > 0) {

            for (int i = 0; i < mBandData.getBandList().size(); i++) {

                BandItem bandItem = mBandData.getBandList().get(i);
                MapMarker mapMarker = mBandData.getBandMap().get(bandItem);

                if (mapMarker != null && (bandItem.getLatitude() != 0 || bandItem.getLongitude() != 0)) {

                    if (i == page) {
                        mapMarker.setAlpha(1.0f);
                    }

                    else {
                        mapMarker.setAlpha(0.3f);
                    }

                }

            }

        }

    }
    
    // move to page
    void moveToCurrentPage(long bandItemId) {
        
        // With a real id and at least two bands, the pager jumps to that band's index; an id not
        // in the list leaves mCurrentPosition unchanged. Otherwise only the camera is refreshed
        // for the current position.
        if (bandItemId != -1 && mBandData.getBandList().size() >1) {
            int count = 0;

            for (BandItem bandItem : mBandData.getBandList()) {
                if (bandItemId == bandItem.getId()) {
                    mCurrentPosition = count;
                    break;
                }
                count++;
            }
            mViewPager.setCurrentItem(mCurrentPosition);
            // Besides moving the pager, the tab listener is notified directly.
            mTabPagerListener.onPageSelected(mCurrentPosition);
            mActivity.showGpsRange(mCurrentPosition);
        }

        else {

            if (mCurrentPosition != 0) {
                
                // Clamps a position left over from a longer list. For example, position 3 with 2
                // bands becomes 1.
                if (mCurrentPosition >= mBandData.getBandList().size()) {
                    mCurrentPosition = mBandData.getBandList().size()-1;
                }
                
                moveCameraPosition(mCurrentPosition);
            } else {
                // Position 0 also covers an empty list. The provider check only warns;
                // initializeCameraPosition then picks the phone or the band as target.
                checkLocationProvider();
                initializeCameraPosition();
            }

            mActivity.showGpsRange(mCurrentPosition);

        }

    }

    void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    int getCurrentPostion() {
        return mCurrentPosition;
    }
    
    LocationClient getLocationClient() {
        return mLocationClient;
    }
    
    
    ////////////////////////////////////////
    // Map location
    ////////////////////////////////////////
    
    private void setUpLocationClientIfNeeded() {
        // Created once with the application context. This object receives the connect and failure
        // callbacks and, after onConnected, the location updates.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mActivity.getApplicationContext(), this, this);
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Registers for updates and seeds mCurrentLocation from the last known fix. That fix is
        // null when the device has none, and mCurrentLocation then stays unchanged.
        mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
        mLastLocation = mLocationClient.getLastLocation();
        
        if (mLastLocation != null) {
            mCurrentLocation = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        }

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first update does anything. It records the phone position and places the
        // camera: straight on the phone at KID_ZOOM_LEVEL when there are no markers, else through
        // initializeCameraPosition. Later updates are ignored, so mCurrentLocation keeps that
        // first fix.
        if (mFirst) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            mCurrentLocation = new LatLng(lat, lng);
            
            if (mBandData.isMarkerEmpty()) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mCurrentLocation, KID_ZOOM_LEVEL));
            }
            else {
                initializeCameraPosition();
            }
           
            mFirst = false;
        }
    }

    
    
    
    //////////////////////////////////////
    // Last position
    //////////////////////////////////////
    private static final String PREF_FILE_NAME = "com.lge.kidsband";
    /**
     * Kept in a private preferences file; getRememberLastBandId returns 0 when nothing has been
     * saved.
     */
    private static final String LAST_BAND_ID = "last_band_id";

    void rememberLastBandId() {
        // mCurrentPosition must index an existing band, or get throws. apply writes
        // asynchronously.
        BandItem bandItem = mBandData.getBandList().get(mCurrentPosition);
        long id = bandItem.getId();

        SharedPreferences prefs = mActivity.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putLong(LAST_BAND_ID, id);
        edit.apply();
    }

    long getRememberLastBandId() {

        SharedPreferences prefs = mActivity.getSharedPreferences(PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        return prefs.getLong(LAST_BAND_ID, 0);
    }
    
    
    //maptpye
    public int getMapType() {
        // -1 means no map was obtained.
        return mMap == null ? -1 : mMap.getMapType();
    }

    public void setMapType(int type) {
        if (mMap != null) {
            mMap.setMapType(type);
        }
    }

    public boolean isMapEnabled() {
        return mMap != null;
    }

    
    /**
     * Finds the page by counting bands until reaching one whose center or photo marker equals the
     * clicked marker. Returning true consumes the click, so the map's default marker handling does
     * not run.
     */
    private GoogleMap.OnMarkerClickListener mMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        
        @Override
        public boolean onMarkerClick(Marker marker) {
            
            int page = 0;
            
            if (marker != null) {
                for (BandItem item : mBandData.getBandList()) {
                    MapMarker mapMarker = mBandData.getBandMap().get(item);
                    
                    if (mapMarker != null && (marker.equals(mapMarker.getCenterMarker()) || marker.equals(mapMarker.getPhotoMarker()))) {
                        break;
                    }
                    else {
                        page++;
                    }
                }
                
                // Switches without smooth scrolling, then notifies the tab listener directly.
                mViewPager.setCurrentItem(page, false);
                mTabPagerListener.onPageSelected(page);
                
                return true;
            }
            
            return false;
        }
    };
    
    
    /**
     * Only warns: a long toast appears when there is no band or no marker and both the GPS and
     * network providers are off. It changes no state.
     */
    private void checkLocationProvider() {
        
        if (mBandData.getBandList().size() == 0 || mBandData.isMarkerEmpty()) {
            
            LocationManager mLocationManager = (LocationManager) mActivity
                    .getApplicationContext().getSystemService(
                            Context.LOCATION_SERVICE);
            
            if (   mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false && 
                   mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == false) {
                BandUtils.showToast(mActivity.getApplicationContext(), R.string.enable_location_source, Toast.LENGTH_LONG);
            }
        }
            
    }
    
}
