/*
 * Default profile used when no regional code matches. It is a lazily created singleton whose
 * initialize restates the base defaults, leaving mTimeZone false.
 */
package com.lge.band.ca;

public class GlobalCA extends BaseCA {

    private static BaseCA sSingleton = null;

    public static BaseCA getInstance() {
        if (sSingleton == null) {
            sSingleton = new GlobalCA();
        }
        return sSingleton;
    }

    @Override
    protected void initialize() {
        mInstructionVersion = 1;
        mRelationship = false;
        mOclock = false;
        mEffectSounds = false;
        mEffectSoundsGlobal = true;
        mAutoConnectCall = true;
        mSoundLocaleSetting = true;
        mSmsFeeWarningMessage = false;
    }

}
