// Stand-in for the Google Play services maps API (makes camera moves); draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom, 0, 0);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(target, Float.NaN, 0, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0, 0);
    }

    /** Moves the centre by so many pixels right and down. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(null, Float.NaN, xPixel, yPixel);
    }

    /** Centres the bounds at the highest zoom that fits them in width x height less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = CameraUpdate.toWorldX(bounds.southwest);
        double east = CameraUpdate.toWorldX(bounds.northeast);
        double north = CameraUpdate.toWorldY(bounds.northeast);
        double south = CameraUpdate.toWorldY(bounds.southwest);
        double zoomX = log2((width - 2 * padding) / (256 * (east - west)));
        double zoomY = log2((height - 2 * padding) / (256 * (south - north)));
        float zoom = (float) Math.min(zoomX, zoomY);
        if (Float.isNaN(zoom)) {
            // no room left inside the padding
            zoom = CameraUpdate.MIN_ZOOM;
        }
        return new CameraUpdate(CameraUpdate.fromWorld((west + east) / 2, (north + south) / 2), zoom, 0, 0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
