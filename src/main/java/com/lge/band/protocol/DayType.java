package com.lge.band.protocol;

/** Days of the o'clock chime, Monday first: ordinal 0 is the highest bit of the day field. */
public enum DayType {
    MON, TUE, WED, THU, FRI, SAT, SUN
}
