/*
 * Picks the capability profile singleton for a network. get(mcc, mnc) takes numeric codes: 466 is
 * split by mnc 5, 97 or any other, and 454 or 455 selects Hong Kong. get(Context) reads the
 * current codes as strings and maps 466 to TaiwanCA regardless of mnc. It sends every 450 mnc to
 * Korea and adds the Italy wind profile for 222 with 88.
 */
package com.lge.band.ca;

import android.content.Context;

import com.lge.band.utils.SystemConfig;

public class CAadapter {

    public static BaseCA get(int mcc, int mnc) {
        BaseCA ca = null;
        // mnc 0 and 1 under 450 are not sent to Korea. For example, (450, 1) falls through to
        // GlobalCA, while (450, 5) gives KoreaCA.
        if (mcc == 450 && mnc != 0 && mnc != 1) {
            ca = KoreaCA.getInstance();
        } else if (mcc == 466) {
            if (mnc == 5)
                ca = TaiwanCAtwm.getInstance();
            else if (mnc == 97)
                ca = TaiwanCAapt.getInstance();
            else
                ca = TaiwanCA.getInstance();
        } else if (mcc == 454 || mcc == 455) {
            ca = HongkongCA.getInstance();
        } else {
            ca = GlobalCA.getInstance();
        }

        return ca;
    }

    public static BaseCA get(Context context) {
        BaseCA ca = null;
        String mcc = SystemConfig.getCurrentMcc(context);
        String mnc = SystemConfig.getCurrentMnc(context);

        if ("450".equals(mcc)) {
            ca = KoreaCA.getInstance();
        } else if ("466".equals(mcc)) {
            ca = TaiwanCA.getInstance();
        } else if ("454".equals(mcc) || "455".equals(mcc)) {
            ca = HongkongCA.getInstance();
        } else if ("222".equals(mcc) && "88".equals(mnc)) {
            ca = ItalyCAwind.getInstance();
        } else {
            ca = GlobalCA.getInstance();
        }

        return ca;
    }

}
