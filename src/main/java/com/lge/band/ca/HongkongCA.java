/*
 * Hong Kong profile that extends TaiwanCA but sets its own flags: instruction version 3, with
 * relationship, o'clock, effect sounds and time zone enabled. Its setting defaults start from the
 * rows built by its superclass. For the setting mimetype only, it turns data5 to "0" and data8 to
 * "1". It also shows the GMT summary.
 */
package com.lge.band.ca;

import android.content.ContentValues;
import android.content.Context;

public class HongkongCA extends TaiwanCA {

    private static BaseCA sSingleton = null;

    public static BaseCA getInstance() {
        if (sSingleton == null) {
            sSingleton = new HongkongCA();
        }
        return sSingleton;
    }

    @Override
    protected void initialize() {
        mInstructionVersion = 3;
        mRelationship = true;
        mOclock = true;
        mEffectSounds = true;
        mEffectSoundsGlobal = false;
        mAutoConnectCall = true;
        mSoundLocaleSetting = true;
        mTimeZone = true;
        mSmsFeeWarningMessage = false;
    }

    @Override
    public ContentValues getInitValueOfSetting(Context context, String number,
            String mimetype, boolean insert, int mcc, int mnc,
            ContentValues values) {
        ContentValues retValues = super.getInitValueOfSetting(context, number,
                mimetype, insert, mcc, mnc, values);
        if (mimetype.equals("vnd.lge.cursor.item/setting")) {
            retValues.remove("data5");
            retValues.put("data5", "0");// O Clock Disabled
            retValues.remove("data8");
            retValues.put("data8", "1");// Mediation Enabled
        }
        return retValues;
    }

    @Override
    public boolean isShowGmtSummary() {
        return true;
    }
}
