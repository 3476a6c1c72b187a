// Stand-in for the Google Play services maps API (what a new circle looks like); draws nothing.
package com.google.android.gms.maps.model;

/** Radius in metres of a circle to add; nothing is drawn, so centre, outline and fill are not kept. */
public final class CircleOptions {
    double mRadius;

    public CircleOptions center(LatLng center) {
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }
}
