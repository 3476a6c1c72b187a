/*
 * Drives the map on the location screen for a list of location items. The constructor gets the
 * GoogleMap from the activity's MapView and, when one is available, disables zoom controls, draws
 * a MapMarker for the first item and fits the camera. It writes the first item's date and address
 * into the activity's status and address views, and reads the activity's map view, info section
 * and band position fields directly. Later calls can swap the marker to another item or change the
 * map type; each map call is skipped while no map is available.
 */
package com.lge.band.tracking;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.band.R;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.ResourceConfig;
import com.lge.band.utils.StringUtils;

import java.util.ArrayList;

public class MapHandler {

    private BandLocationActivity mActivity;
    private ArrayList<LocationItem> mLocationList;
    private GoogleMap mMap;

    /**
     * Closest zoom allowed when the camera centres on a single location.
     */
    private static final float KID_ZOOM_LEVEL = 17f;

    public MapHandler(BandLocationActivity activity,
            ArrayList<LocationItem> locationList) {
        mActivity = activity;
        mLocationList = locationList;

        setUpMapIfNeeded();
    }

    void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the MapView.
            mMap = ((MapView) mActivity.findViewById(R.id.tracking_map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    /**
     * Adds the marker and moves the camera.
     * <p>
     * This should only be called once and when we are sure that
     * {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        addMakerToMap();
        initializeCameraPosition();
    }

    void initializeCameraPosition() {
        // Several items: fit the camera to the bounds of all points in the map area above the band
        // info section, with 180 pixels padding. It then scrolls down by half that section's
        // height. One item: centre on it at a zoom from its accuracy range, capped at 17, so a
        // computed 18 becomes 17.
        if (mMap != null && mLocationList.size() > 0) {
            if (mLocationList.size() != 1) {

                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                for (LocationItem item : mLocationList) {
                    builder.include(item.getLatLng());
                }

                LatLngBounds bounds = builder.build();

                int latlngHeight = mActivity.mMapView.getHeight()
                        - mActivity.mBandInfoSection.getHeight();
                int latlngWidth = mActivity.mMapView.getWidth();
                int padding = 180;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        latlngWidth, latlngHeight, padding));
                mMap.animateCamera(CameraUpdateFactory.scrollBy(0,
                        mActivity.mBandInfoSection.getHeight() / 2));
            } else {
                // getRange always yields a numeric string here, mapping missing or 2500-or-more
                // values to 0.
                int range = Integer.parseInt(mLocationList.get(0).getRange());

                float zoomLevel = BandUtils.getDefaultZoomLevel(range);

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocationList
                        .get(0).getLatLng(),
                        zoomLevel < KID_ZOOM_LEVEL ? zoomLevel : KID_ZOOM_LEVEL));
            }
        }
    }

    void addMakerToMap() {
        if (mLocationList.size() > 0) {
            if (null != mMap) {
                // Only the first list item is drawn, as a full marker with circle and photo.
                new MapMarker(mMap, mActivity, mLocationList.get(0),
                        mActivity.mBandPosition);
            }

            // The status and address text are set from the first item even when no map is
            // available.
            CharSequence date = BandUtils.getTrackingViewDateFormat(mActivity,
                    mLocationList.get(0).getMeasureTime());

            StringBuilder strbuf = new StringBuilder();
            strbuf.append(date).append(" ")
                    .append(mActivity.getString(R.string.location_info));
            mActivity.mStatus.setText(strbuf.toString());

            mActivity.mAddress.setText(StringUtils.getAddressString(
                    mActivity,
                    mLocationList.get(0).getAddress()));
        }
    }

    void changeMarkerToMap(int progress) {
        if (mMap != null && mLocationList.size() > 0) {
            // Clearing removes the accuracy circle and photo marker too, leaving only the band
            // icon at the chosen item; progress must be a valid list index.
            mMap.clear();

            mMap.addMarker(new MarkerOptions().position(
                    mLocationList.get(progress).getLatLng()).icon(
                    BitmapDescriptorFactory.fromResource(ResourceConfig
                            .getBandMarkerIcon(mActivity.mBandPosition))));
        }
    }

    public int getMapType() {
        // Returns -1 when the map could not be obtained.
        return mMap == null ? -1 : mMap.getMapType();
    }

    public void setMapType(int mapType) {
        if (mMap != null)
            mMap.setMapType(mapType);
    }

    public boolean isMapEnabled() {
        return (mMap != null) ? true : false;
    }
}
