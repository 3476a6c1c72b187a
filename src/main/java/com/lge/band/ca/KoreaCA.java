/*
 * Korea profile. It enables o'clock and effect sounds but turns off global effect sounds,
 * automatic call connect and the sound locale setting. It also tells callers to open the effect
 * sound settings screen and to show the effect sound summary. mTimeZone keeps the base default of
 * false.
 */
package com.lge.band.ca;

public class KoreaCA extends BaseCA {
    private static KoreaCA sSingleton = null;

    public static BaseCA getInstance() {
        if (sSingleton == null) {
            sSingleton = new KoreaCA();
        }
        return sSingleton;
    }

    @Override
    protected void initialize() {
        mInstructionVersion = 1;
        mRelationship = false;
        mOclock = true;
        mEffectSounds = true;
        mEffectSoundsGlobal = false;
        mAutoConnectCall = false;
        mSoundLocaleSetting = false;
        mSmsFeeWarningMessage = false;
    }

    @Override
    public boolean isMoveToEffectSoundSettingActivity() {
        return true;
    }

    @Override
    public boolean isShowEffectSoundSummary() {
        return true;
    }

}
