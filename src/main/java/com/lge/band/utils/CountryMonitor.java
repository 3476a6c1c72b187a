package com.lge.band.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The phone's country: the network's, else the SIM's, else the locale's. Registers no listener.
 */
public class CountryMonitor {
    private final Context mContext;

    public CountryMonitor(Context context) {
        mContext = context;
    }

    /** Upper-case ISO 3166 code, never null. */
    public String getCountryIso() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = null;
        if (tm != null) {
            iso = tm.getNetworkCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
