// Stand-in for the Google Play services maps API (a camera move); draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move, worked out in the map's Web Mercator pixels (256 px for the world at zoom 0).
 */
public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final LatLng mTarget;
    private final float mZoom;
    private final float mScrollX;
    private final float mScrollY;

    /** A null target keeps the current one, a NaN zoom the current zoom. */
    CameraUpdate(LatLng target, float zoom, float scrollX, float scrollY) {
        mTarget = target;
        mZoom = zoom;
        mScrollX = scrollX;
        mScrollY = scrollY;
    }

    CameraPosition apply(CameraPosition current) {
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = Float.isNaN(mZoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom));
        if (mScrollX != 0 || mScrollY != 0) {
            double scale = 256 * Math.pow(2, zoom);
            target = fromWorld(toWorldX(target) + mScrollX / scale, toWorldY(target) + mScrollY / scale);
        }
        return new CameraPosition(target, zoom);
    }

    /** x of a point on a world 1 wide, 0 at longitude -180. */
    static double toWorldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    /** y of a point on a world 1 high, 0 at the top. */
    static double toWorldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
