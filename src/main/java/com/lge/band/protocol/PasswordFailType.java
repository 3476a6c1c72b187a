package com.lge.band.protocol;

/** Why the band refused a register code (password). */
public enum PasswordFailType {
    NONE, GENERAL, INCORRECT_PASSWORD, INVALID_FORMAT, OBSOLETE_PASSWORD
}
