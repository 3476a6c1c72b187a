package com.lge.band.protocol;

/** Which band setting a SETTING_SUCCESS / SETTING_FAIL broadcast is about. */
public enum SettingType {
    LOCATION_REMINDER, ALLOW_CALLS, RINGTONE_ON_OFF, O_CLOCK_ON_OFF, EFFECT_SOUND_ON_OFF, VOLUME,
    BATTERY_LEVEL, POWER_OFF, ANSWER_ON_OFF, SOUND_LOCALE, TIME_ZONE
}
