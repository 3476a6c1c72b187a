/*
 * Stores the context and database helper handed to the constructor, for subclasses and package
 * code to use.
 */
package com.lge.band.provider;

import android.content.Context;

public class Reader {

    protected Context mContext;
    BandDatabaseHelper mDbHelper;

    public Reader(Context context, BandDatabaseHelper databaseHelper) {
        initialize(context, databaseHelper);
    }

    private void initialize(Context context, BandDatabaseHelper databaseHelper) {
        mContext = context;
        mDbHelper = databaseHelper;
    }
}
