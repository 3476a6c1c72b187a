package com.lge.band.protocol.config;

import android.content.Context;

import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.SystemConfig;

/**
 * Wait times of the SMS sessions and the feature switches that the protocol asks.
 */
public class FeatureConfig {
    /** Korean bands answer within about 30 s after the 30 s of progress ticks, others within 90 s. */
    private static final long WAIT_KOREA = 60 * 1000L;
    private static final long WAIT_GLOBAL = 120 * 1000L;

    /**
     * Milliseconds to wait for the band's answer. A band not stored yet (registration) is judged
     * by this phone's SIM.
     */
    public static long getWaitTime(Context context, String number, boolean isRegister) {
        Integer[] mccMnc = isRegister ? new Integer[2] : DatabaseHelper.getMCCMNC(context, number);
        boolean korea;
        if (mccMnc[0] == null) {
            korea = SystemConfig.isKoreaSim(context);
        } else {
            korea = mccMnc[0] == 450 && mccMnc[1] != 0 && mccMnc[1] != 1;
        }
        return korea ? WAIT_KOREA : WAIT_GLOBAL;
    }

    /**
     * Whether the messaging app hides the band's SMS; only then do the app's notifications ring,
     * since otherwise the SMS itself already did.
     */
    public static boolean isSupportMsgFilter(Context context) {
        return false;
    }

    /** Whether a toast confirms an o'clock setting of this band. */
    public static boolean isSupportOClockNotice(Context context, String number) {
        return true;
    }
}
