/*
 * Profile for mcc 222 with mnc 88. It keeps the GlobalCA flags through the inherited initialize
 * and only swaps the network usage description string. Its own sSingleton hides GlobalCA's, so the
 * two getInstance methods return separate objects.
 */
package com.lge.band.ca;

import com.lge.band.R;

public class ItalyCAwind extends GlobalCA {

    private static BaseCA sSingleton = null;

    public static BaseCA getInstance() {
        if (sSingleton == null) {
            sSingleton = new ItalyCAwind();
        }
        return sSingleton;
    }

    @Override
    public int getNetworkDesc() {
        return R.string.introduce_network_use_desc_wind;
    }
}
