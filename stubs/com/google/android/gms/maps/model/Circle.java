// Stand-in for the Google Play services maps API (a circle kept on a GoogleMap stand-in); draws nothing.
package com.google.android.gms.maps.model;

/** A circle on the map, of the radius it was given. */
public final class Circle {
    private final double mRadius;

    public Circle(CircleOptions options) {
        mRadius = options.mRadius;
    }

    public double getRadius() {
        return mRadius;
    }

    /** Nothing is drawn, so visibility is not kept. */
    public void setVisible(boolean visible) {
    }
}
