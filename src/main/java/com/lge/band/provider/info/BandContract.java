/*
 * Names the provider's authority and the content URI of each of its four tables; the path segments
 * must match the table names that BandUriParser registers.
 */
package com.lge.band.provider.info;

import android.net.Uri;

/**
 * Authority and content URIs of the band provider (provider.BandProvider).
 */
public final class BandContract {
    public static final String AUTHORITY = "com.lge.band.provider";
    /**
     * Writers notify this URI and every query cursor watches it.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Holds only constants, so it is never instantiated.
     */
    private BandContract() {
    }

    public static final class Bands {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "bands");
    }

    public static final class Data {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data");
    }

    public static final class Locations {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "locations");
    }

    public static final class LocationRequestLog {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "locationRequestLog");
    }
}
