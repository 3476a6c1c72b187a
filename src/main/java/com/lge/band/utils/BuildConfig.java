package com.lge.band.utils;

public final class BuildConfig {
    public final static boolean RELEASE = true;
    public static boolean get() { return RELEASE; }
}
