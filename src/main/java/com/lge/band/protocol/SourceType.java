package com.lge.band.protocol;

/** Source of a location fix; the ordinal is stored in locations.type. */
public enum SourceType {
    UNKNOWN, GPS, BASESTATION, GEOLOCATION
}
