/*
 * Updates rows in the bands, locations, location_request_log or data table, picking the branch
 * from the URI's match code, inside a transaction that update opens and always ends. Item codes
 * narrow the caller's selection to one _id, taken from the URI path. Each branch copies values
 * into the shared mValues buffer from Writer before calling SQLiteDatabase.update. Data updates of
 * the setting mime type also copy data4 into the owning band's call_from_band first. Request-log
 * branches clear mNotify, and an unmatched code updates nothing and returns 0.
 */
package com.lge.band.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.lge.band.provider.info.BandUriParser;
import com.lge.band.utils.CLog;

import java.util.Arrays;
import java.util.List;

public class Updater extends Writer {
    public static final String TAG = Updater.class.getSimpleName();

    /**
     * Static, so each constructed Updater replaces the matcher that every Updater instance uses.
     */
    protected static BandUriParser sUriMatcher;

    public Updater(Context context, BandDatabaseHelper databaseHelper, BandUriParser uriParser) {
        super(context, databaseHelper);
        sUriMatcher = uriParser;
    }

    /**
     * The transaction is marked dirty only when at least one row changed, and it is marked
     * successful in every case.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        BandTransaction transaction = startTransaction(false);
        try {
            rowsUpdated = updateInTransaction(uri, values, selection, selectionArgs);
            if (rowsUpdated > 0) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
        return rowsUpdated;
    }

    private int updateInTransaction(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        CLog.d("updateInTransaction: uri=" + uri + "  values=["
                + values + "] selection=[" + selection + "]  args=" + Arrays.toString(selectionArgs));

        final int match = sUriMatcher.match(uri);

        // Set before dispatch; the two request-log branches clear it again.
        mNotify = true;
        int count = 0;
        switch (match) {
            case 1000: {
                count = updateBand(uri, values, null, selection, selectionArgs);
                break;
            }
            case 1001: {
                List<String> pathSegments = uri.getPathSegments();

                int segmentCount = pathSegments.size();
                // The second path segment is taken as the band row id.
                String segment = pathSegments.get(1);
                count = updateBand(uri, values, segment, selection, selectionArgs);
                break;
            }
            case 3000:
            case 3001: {
                mValues.clear();
                mValues.putAll(values);
                // For a URI ending in 7 with selection "x=?" and args ["a"], this gives "(_id=?)
                // AND (x=?)" with args ["7","a"], so the id binds the first placeholder.
                if (match == 3001) {
                    selection = DatabaseUtils.concatenateWhere("_id=?", selection);
                    selectionArgs = DatabaseUtils.appendSelectionArgs(new String[] { uri.getLastPathSegment() },
                            selectionArgs == null ? new String[0] : selectionArgs);
                }
                count = mDbHelper.getWritableDatabase().update("locations", mValues, selection, selectionArgs);
                break;
            }
            case 4000: {
                count = updateLocationRequestLog(uri, values, null, selection, selectionArgs);
                mNotify = false;
                break;
            }
            // This branch checks the segment count before reading the second path segment as the
            // log id.
            case 4001: {
                List<String> pathSegments = uri.getPathSegments();

                int segmentCount = pathSegments.size();
                if (segmentCount < 2) {
                    throw new IllegalArgumentException(mDbHelper.exceptionMessage("Missing a locationRequestLog id", uri));
                }

                String segment = pathSegments.get(1);
                count = updateLocationRequestLog(uri, values, segment, selection, selectionArgs);
                mNotify = false;
                break;
            }           
            case 2000: {
                count = updateData(uri, values, null, selection, selectionArgs);
                break;
            }
            case 2001: {
                List<String> pathSegments = uri.getPathSegments();

                int segmentCount = pathSegments.size();
                String segment = pathSegments.get(1);
                count = updateData(uri, values, segment, selection, selectionArgs);
                break;
            }
        }

        return count;
    }

    private int updateBand(Uri uri, ContentValues values,
            String bandRowId, String selection, String[] selectionArgs) {
        mValues.clear();
        mValues.putAll(values);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Add BANDS constrains to the where clause.
        String selectionWithId = selection;

        // With id "5" and selection "a=?" the clause is "_id=5  AND a=?"; with no selection it is
        // just "_id=5 ".
        if (bandRowId != null)
            selectionWithId = ("_id=" + bandRowId + " ")
                    + (selection == null ? "" : " AND " + selection);

        return db.update("bands", mValues, selectionWithId, selectionArgs);
    }

    private int updateLocationRequestLog(Uri uri, ContentValues values, String requestLogId, String selection,
            String[] selectionArgs) {
        mValues.clear();
        mValues.putAll(values);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String selectionWithId = selection;
        if (requestLogId != null)
            selectionWithId = ("_id=" + requestLogId + " ")
                    + (selection == null ? "" : " AND " + selection);

        return db.update("location_request_log", mValues, selectionWithId, selectionArgs);
    }

    private int updateData(Uri uri, ContentValues values, String dataId, String selection,
            String[] selectionArgs) {
        // Look at the incoming MIMETYPE
        String mimeType;

        // Stays -1 when values carry no mimetype key.
        long mimeTypeId = -1;
        if (values.containsKey("mimetype")) {
            mimeType = values.getAsString("mimetype");
            mimeTypeId = mDbHelper.getMimeTypeId(mimeType);
            // Removed so that the string is not written as a column; the resolved id is used only
            // for the setting check below and is never stored.
            values.remove("mimetype");
        }

        mValues.clear();
        mValues.putAll(values);

        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Add DATA constraints to the where clause.
        String selectionWithId = selection;

        if (dataId != null)
            selectionWithId = ("_id=" + dataId + " ")
                    + (selection == null ? "" : " AND " + selection);

        //check settings and update at bands if needed.
        if (selectionArgs != null) {
            // The band of the data row (-1, no band, when the row is gone), else the first argument.
            String bandId = dataId == null ? selectionArgs[0] : DatabaseUtils.stringForQuery(db,
                    "SELECT IFNULL(MAX(band_id), -1) FROM data WHERE _id = ?", new String[] { dataId });
            // With no mimetype in values, the last selection argument is read as the mime type
            // string and compared with the setting type.
            if(mimeTypeId == -1){
                mimeType = selectionArgs[selectionArgs.length-1];
                if(("vnd.lge.cursor.item/setting").equals(mimeType)) {
                    updateCallFromBandColumn(values, bandId, mimeTypeId, db);
                }
            } else {
                if(mimeTypeId != -1){
                    // A supplied mimetype is matched by comparing its id with the setting type's
                    // id.
                    if(mimeTypeId == mDbHelper.getMimeTypeId("vnd.lge.cursor.item/setting")){
                        updateCallFromBandColumn(values, bandId, mimeTypeId, db);
                    }
                }
            }
        }

        // Perform the update.
        return db.update("data", mValues, selectionWithId, selectionArgs);
    }

    /**
     * Does nothing unless data4 is present; rowId is the band id as a string, parsed with
     * Long.parseLong, and the bands update runs before the data row update in the same
     * transaction.
     */
    private void updateCallFromBandColumn(ContentValues values, String rowId, long mimeTypeId, SQLiteDatabase db) {
        if (values.containsKey("data4")) {
            SQLiteStatement updateStmt_callFromBand_setting = null;            
            try {
                String sql_callFromBand_setting = " UPDATE bands SET call_from_band  = ? WHERE _id= ? ;";
                
                updateStmt_callFromBand_setting = db.compileStatement(sql_callFromBand_setting);
                
                updateStmt_callFromBand_setting.bindLong(1, values.getAsInteger("data4"));
                updateStmt_callFromBand_setting.bindLong(2, Long.parseLong(rowId));
                updateStmt_callFromBand_setting.execute();
                
            } finally {
                if(updateStmt_callFromBand_setting != null)
                    updateStmt_callFromBand_setting.close();
            }
        }
    }
}
