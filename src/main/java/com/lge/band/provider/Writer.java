package com.lge.band.provider;

import android.content.ContentValues;
import android.content.Context;

import com.lge.band.provider.info.BandContract;

/**
 * Base of Inserter, Updater and Deleter. A write runs in one exclusive transaction; when it changed
 * rows and left mNotify set, observers of the authority are told as it ends.
 */
public class Writer {
    protected final Context mContext;
    protected final BandDatabaseHelper mDbHelper;
    protected final ContentValues mValues = new ContentValues();
    protected boolean mNotify;
    private BandTransaction mTransaction;

    public Writer(Context context, BandDatabaseHelper dbHelper) {
        mContext = context;
        mDbHelper = dbHelper;
    }

    protected BandTransaction startTransaction(boolean callerIsBatch) {
        mTransaction = new BandTransaction(mDbHelper.getWritableDatabase());
        return mTransaction;
    }

    protected void endTransaction(boolean callerIsBatch) {
        BandTransaction transaction = mTransaction;
        mTransaction = null;
        transaction.mDb.endTransaction();
        if (transaction.mDirty && mNotify) {
            mContext.getContentResolver().notifyChange(BandContract.AUTHORITY_URI, null);
        }
    }
}
