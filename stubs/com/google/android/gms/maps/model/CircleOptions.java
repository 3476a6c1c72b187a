// Stand-in for the Google Play services maps API (what a new circle looks like); draws nothing.
package com.google.android.gms.maps.model;

/** Centre, radius in metres, outline and fill of a circle to add. */
public final class CircleOptions {
    LatLng mCenter;
    double mRadius;
    int mStrokeColor = 0xff000000;
    int mFillColor;

    public CircleOptions center(LatLng center) {
        mCenter = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        mRadius = radius;
        return this;
    }

    /** Nothing is drawn, so the width is not kept. */
    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        mFillColor = color;
        return this;
    }
}
