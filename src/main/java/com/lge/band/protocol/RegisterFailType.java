package com.lge.band.protocol;

/** Why the band refused a registration. */
public enum RegisterFailType {
    NONE, GENERAL, FULL_GUARDIAN_NUM, INCORRECT_REGISTER_CODE, INCORRECT_REPLACE_NUM,
    OBSOLETE_REGISTER_CODE, DUPLICATE_PRIMARY_GUEST, DUPLICATE_SECONDARY_GUEST
}
