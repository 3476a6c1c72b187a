package com.lge.band.protocol;

/** Band volume mode; the ordinal is the wire bit. */
public enum VolumeType {
    INDOOR, OUTDOOR
}
