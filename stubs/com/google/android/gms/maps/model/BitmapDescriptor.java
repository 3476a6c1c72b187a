// Stand-in for the Google Play services maps API (a marker image); draws nothing.
package com.google.android.gms.maps.model;

/** A marker image; nothing is drawn, so it holds none. */
public final class BitmapDescriptor {
}
