/*
 * Handles provider deletes: a matcher code chosen from the URI picks the table, codes ending in
 * 001 take a row id from path segment 1, and codes ending in 000 delete by the caller's selection
 * alone. All work runs inside a transaction opened through Writer. Deleting a band also removes
 * its rows from locations, data, location_request_log and phone_lookup, its photo file, and its
 * entry in StatusMachine.
 */
package com.lge.band.provider;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lge.band.provider.info.BandUriParser;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;

import java.util.Arrays;
import java.util.List;

public class Deleter extends Writer{
    public static final String TAG = "Deleter";

    /**
     * Static, and assigned by every constructor call, so the most recently built Deleter's matcher
     * is the one all instances use.
     */
    protected static BandUriParser sUriMatcher;

    public Deleter(Context context, BandDatabaseHelper dbHelper, BandUriParser uriMatcher ) {
        super(context, dbHelper);
        sUriMatcher = uriMatcher;
    }

    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // endTransaction sits in finally, so an exception from deleteInTransaction ends the
        // transaction without markSuccessful having been called.
        final BandTransaction bandTransaction = startTransaction(false);
        try {
            final int count = deleteInTransaction(uri, selection, selectionArgs);
            // Only a delete that removed at least one row marks the transaction dirty.
            if (count > 0) {
                bandTransaction.markDirty();
            }
            bandTransaction.markSuccessful(false);
            return count;
        } finally {
            endTransaction(false);
        }
    }
    protected int deleteInTransaction(final Uri uri, final String selection, final String[] selectionArgs) {
        CLog.d("deleteInTransaction: uri=" + uri + " selection=[" + selection + "]  args=" + Arrays.toString(selectionArgs));
        int count = 0;
        final int match = sUriMatcher.match(uri);
        // Set before dispatch, so it holds true for every code, including 1000 and unmatched codes
        // that delete nothing.
        mNotify = true;

        switch (match) {
            // Code 1000 deletes nothing and returns 0.
            case 1000: {
                break;
            }
            case 1001: {
                final List<String> segments = uri.getPathSegments();
                final int segmentCount = segments.size();
                // Segment 1 holds the id, so a path with fewer than two segments is rejected.
                if (segmentCount < 2) {
                    throw new IllegalArgumentException(mDbHelper.exceptionMessage("Missing a band id", uri));
                }
                final String bandId = segments.get(1);
                count = deleteBand(uri, bandId, selection, selectionArgs);
                // Runs whatever deleteBand returned, including 0; Long.parseLong throws
                // NumberFormatException when the segment is not a whole number.
                StatusMachine.getInstance(mContext).deleteBandStatus(Long.parseLong(bandId));
                break;
            }
            case 2000: {
                count = delete(uri, "data", null, selection, selectionArgs);
                break;
            }
            case 2001: {
                final List<String> segments = uri.getPathSegments();
                final int segmentCount = segments.size();
                if (segmentCount < 2) {
                    throw new IllegalArgumentException(mDbHelper.exceptionMessage("Missing a data id", uri));
                }
                final String dataId = segments.get(1);
                count = delete(uri, "data", dataId, selection, selectionArgs);
                break;
            }
            case 3000: {
                count = delete(uri, "locations", null, selection, selectionArgs);
                break;
            }
            case 3001: {
                final List<String> segments = uri.getPathSegments();
                final int segmentCount = segments.size();
                if (segmentCount < 2) {
                    throw new IllegalArgumentException(mDbHelper.exceptionMessage("Missing a locations id", uri));
                }
                final String locationsId = segments.get(1);
                count = delete(uri, "locations", locationsId, selection, selectionArgs);
                break;
            }
            case 4000: {
                count = delete(uri, "location_request_log", null, selection, selectionArgs);
                break;
            }
            case 4001: {
                final List<String> segments = uri.getPathSegments();
                final int segmentCount = segments.size();
                if (segmentCount < 2) {
                    throw new IllegalArgumentException(mDbHelper.exceptionMessage("Missing a locationRequestLog id", uri));
                }
                final String locationRequestLogId = segments.get(1);
                count = delete(uri, "location_request_log", locationRequestLogId, selection, selectionArgs);
                break;
            }
        }
        return count;
    }

    private int deleteBand(Uri uri, String bandId, String selection, String[] selectionArgs) {
        String deleteSelection = selection;

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (bandId != null) {
            // sqlEscapeString quotes the id, e.g. 7 becomes '7', giving "_id='7' " or, with
            // selection "name=?", "_id='7'  AND name=?", so selectionArgs still bind to the
            // caller's placeholders.
            deleteSelection = "_id="
                    + DatabaseUtils.sqlEscapeString(bandId) + " " + (selection == null ? "" : " AND " + selection);
        }

        final int result = db.delete("bands", deleteSelection, selectionArgs);
        // Dependents are removed only when the band row itself was deleted; a selection that
        // excludes the band leaves them untouched.
        if (result > 0) {
            // delete the band's image file and its dependent rows
            final String bandsDir = mContext.getFilesDir() + "/photos/";
            // e.g. band 7 maps to <files dir>/photos/7.png.
            final String filePath = bandsDir + bandId
                    + ".png";

            BandUtils.deleteFile(filePath);
            delete("locations", bandId);
            delete("data", bandId);
            delete("location_request_log", bandId);
            delete("phone_lookup", bandId);
        }
        return result;
    }

    private int delete(String locations, String bandId) {
        int result = 0;
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A null or empty id deletes nothing and returns 0; otherwise the id is bound as an
        // argument, and the first parameter names the table.
        if (bandId != null && !bandId.isEmpty()) {
            result = db.delete(locations, "band_id = ?", new String[] {
                    bandId
            });
        }
        return result;
    }

    private int delete(Uri uri, final String tableName, String id, String selection, String[] selectionArgs) {
        String deleteSelection = selection;

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Without an id the caller's selection alone decides, and a null selection deletes every
        // row of the table.
        if (id != null) {
            deleteSelection = "_id="
                    + DatabaseUtils.sqlEscapeString(id) + " " + (selection == null ? "" : " AND " + selection);
        }
        return db.delete(tableName, deleteSelection, selectionArgs);
    }
}
