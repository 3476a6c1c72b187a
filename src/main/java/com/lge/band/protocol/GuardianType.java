package com.lge.band.protocol;

/** Guardian rank; the ordinal is the two-bit wire code and name() is stored as bands.rank. */
public enum GuardianType {
    UNKNOWN, PRIMARY, SECONDARY, GUEST
}
