package com.lge.band;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
