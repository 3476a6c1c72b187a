package com.lge.band.protocol;

/** What a primary registration request does. */
public enum RegisterType {
    INITIAL, REPLACE, DELETE
}
