// Stand-in for the Google Play services location API; draws nothing, talks to no service.
package com.google.android.gms.location;

import android.location.Location;

/** Receives the locations a LocationClient was asked for. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
