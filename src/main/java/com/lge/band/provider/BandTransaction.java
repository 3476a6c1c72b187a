package com.lge.band.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * One exclusive transaction of a Writer: whether it is to be committed and whether it changed rows.
 */
public class BandTransaction {
    final SQLiteDatabase mDb;
    boolean mDirty;

    BandTransaction(SQLiteDatabase db) {
        mDb = db;
        mDb.beginTransaction();
    }

    public void markDirty() {
        mDirty = true;
    }

    public void markSuccessful(boolean callerIsBatch) {
        mDb.setTransactionSuccessful();
    }
}
