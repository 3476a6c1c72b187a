package com.lge.band;

import android.content.Context;
import android.content.SharedPreferences;

public class BandSharedPreference {
    /**
     * Null until get(Context) has been called once; get() depends on that.
     */
    private static SharedPreferences mBandPrefs = null;

    /**
     * Loads the band preferences and keeps them for {@link #get()}.
     */
    public static SharedPreferences get(final Context context) {
        mBandPrefs = context.getSharedPreferences("com.lge.kidsband",
                Context.MODE_PRIVATE);
        return mBandPrefs;
    }

    /**
     * Returns the preferences last loaded by {@link #get(Context)}.
     */
    public static SharedPreferences get() {
        return mBandPrefs;
    }

}
