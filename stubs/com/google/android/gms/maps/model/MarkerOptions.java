// Stand-in for the Google Play services maps API (what a new marker looks like); draws nothing.
package com.google.android.gms.maps.model;

/** Position and title of a marker to add; nothing is drawn, so image and anchor are not kept. */
public final class MarkerOptions {
    LatLng mPosition;
    String mTitle;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
