package com.lge.band.protocol;

/** Band events of IND_TRIGGER_MODIFICATION; the ordinal is the wire code. */
public enum ModifyType {
    GUARDIAN_EXCLUSION, BAND_POWER_ON, PASSWORD_RESET, BAND_POWER_OFF, BAND_OVERHEAT,
    SECONDARY_REGISTER, BAND_EMPTY_BATTERY, AUTO_ANSWER_FINISH, RESET_DEVICE
}
