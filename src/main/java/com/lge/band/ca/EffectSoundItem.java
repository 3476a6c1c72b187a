/*
 * Pairs an effect sound type with the string resource id that labels it;
 * BaseCA.initEffectSoundItem builds the list of these.
 */
package com.lge.band.ca;

import com.lge.band.protocol.EffectSoundType;

public class EffectSoundItem {

    EffectSoundType mType;
    int mResStringId;

    public EffectSoundItem(EffectSoundType type, int id) {
        mType = type;
        mResStringId = id;
    }

    public EffectSoundType getType() {
        return mType;
    }

    public int getResStringId() {
        return mResStringId;
    }
}
