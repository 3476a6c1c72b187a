package com.lge.band.provider.info;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Maps the provider's URIs to the codes that Inserter, Updater and Deleter switch on:
 * a table gives 1000 (bands), 2000 (data), 3000 (locations) or 4000 (locationRequestLog),
 * the same table with "/#" gives that code + 1, anything else UriMatcher.NO_MATCH.
 */
public class BandUriParser {
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public BandUriParser() {
        String[] tables = { "bands", "data", "locations", "locationRequestLog" };
        for (int i = 0; i < tables.length; i++) {
            mMatcher.addURI(BandContract.AUTHORITY, tables[i], (i + 1) * 1000);
            mMatcher.addURI(BandContract.AUTHORITY, tables[i] + "/#", (i + 1) * 1000 + 1);
        }
    }

    public int match(Uri uri) {
        return mMatcher.match(uri);
    }
}
