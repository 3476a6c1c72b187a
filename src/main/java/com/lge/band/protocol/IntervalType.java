package com.lge.band.protocol;

/** Interval of scheduled location requests. */
public enum IntervalType {
    EVERY_15MIN, EVERY_30MIN, EVERY_60MIN
}
