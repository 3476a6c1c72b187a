// Stand-in for the Google Play services maps API (a marker kept on a GoogleMap stand-in); draws nothing.
package com.google.android.gms.maps.model;

/** A marker on the map, at its position with its title. Markers are equal only to themselves. */
public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    /** Nothing is drawn, so image, anchor, alpha and info window are not kept. */
    public void setIcon(BitmapDescriptor icon) {
    }

    public void setAnchor(float u, float v) {
    }

    public void setAlpha(float alpha) {
    }

    public void showInfoWindow() {
    }

    public void hideInfoWindow() {
    }
}
