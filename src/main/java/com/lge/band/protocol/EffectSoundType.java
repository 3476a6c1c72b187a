package com.lge.band.protocol;

/** Effect sound of the band; the ordinal is the two-bit wire code, name() is stored in data7. */
public enum EffectSoundType {
    DEFAULT, EFFECT_ONE, EFFECT_TWO, EFFECT_TIME
}
