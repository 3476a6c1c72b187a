// Stand-in for the Google Play services maps API (the map's own buttons); draws nothing.
package com.google.android.gms.maps;

/** The map's own controls; nothing is drawn, so their switches are not kept. */
public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
