// Stand-in for the Google Play services maps API (start-up call); draws nothing.
package com.google.android.gms.maps;

import android.content.Context;

/** Makes the map classes ready; the stand-in needs nothing done. */
public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
