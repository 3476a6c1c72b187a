/*
 * Inserts one row into the bands, data, locations or location_request_log table, picking the
 * routine from the URI's match code, inside a transaction that insert opens and always ends. Each
 * routine first rewrites the caller's values in place: it normalizes the phone number, swaps a
 * band number for its band_id, or swaps a mimetype string for mimetype_id. It then copies them
 * into the shared mValues buffer inherited from Writer and inserts. Location and request-log
 * inserts prune old rows afterwards, and setting-type data also copies data4 into
 * bands.call_from_band. The request-log branch is the only one that clears mNotify.
 */
package com.lge.band.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.lge.band.provider.info.BandUriParser;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;

public class Inserter extends Writer {
    public static final String TAG = Inserter.class.getSimpleName();

    /**
     * Static, so each constructed Inserter replaces the matcher that every Inserter instance uses.
     */
    protected static BandUriParser sUriMatcher;

    /**
     * Column keys that the routines read from the caller's values and rewrite in place.
     */
    protected final String mBandNumber = "number";
    protected final String mBandId = "band_id";
    protected final String mMimetype = "mimetype";

    public Inserter(Context context, BandDatabaseHelper databaseHelper, BandUriParser uriParser) {
        super(context, databaseHelper);
        sUriMatcher = uriParser;
    }

    /**
     * The transaction is marked successful even when the result is null, and it is marked dirty
     * only when a URI comes back; endTransaction sits in finally so an exception still closes it.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        BandTransaction transaction = startTransaction(false);
        try {
            result = insertInTransaction(uri, values);
            if (result != null) {
                transaction.markDirty();
            }
            transaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
        return result;
    }

    private Uri insertInTransaction(Uri uri, ContentValues values) {
        CLog.d("insertInTransaction: uri=" + uri + "  values=["
                + values + "]");

        int match = sUriMatcher.match(uri);

        // Set before dispatch for every call; only the request-log branch clears it afterwards.
        mNotify = true;

        long rowId = 0;

        switch (match) {
        case 1000: {
            rowId = insertBand(uri, values);
            // The status entry gets whatever id insertBand returned.
            StatusMachine.getInstance(mContext).addBandStatus(rowId);
            break;
        }
        case 2000: {
            rowId = insertData(uri, values);
            break;
        }
        case 3000: {    
            rowId = insertLocation(uri, values);
            break;
        }
        case 4000: {
            rowId = insertLocationRequestLog(uri, values);
            mNotify = false;
            break;
        }

        default:
            // Unknown match codes touch no table, so insert leaves the transaction clean.
            return null;
        }

        Uri result = null;
        // SQLiteDatabase.insert returns -1 on failure, and the routines return -1 when no band is
        // resolved, so both cases give null; row 12 comes back as the URI with 12 appended as its
        // last segment.
        if (rowId >= 0) {
            result = ContentUris.withAppendedId(uri, rowId);
        }

        return result;
    }

    private long insertLocationRequestLog(Uri uri, ContentValues values) {
        mValues.clear();     
        // Must precede putAll, because it rewrites values so that the stored row carries band_id
        // instead of the number.
        long bandId = getBandIdFromValues(uri, values);
        mValues.putAll(values);
    
        long rowId = -1;
    
        // A band id of zero or below skips both the insert and the pruning, and the method returns
        // -1.
        if (bandId > 0) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            rowId = db.insert("location_request_log", null, mValues);
            // Each successful band lookup also deletes log rows whose timestamp is before the
            // two-days-ago value.
            Long past2days = BandUtils.getDayValue(BandUtils.AGO.TWO_DAYS);
            deletePastLog(db, past2days);
        }
    
        return rowId;
    }

    private long insertBand(Uri uri, ContentValues values) {

        // Reformat the Number
        if(values.containsKey(mBandNumber)) {
            String number = values.getAsString(mBandNumber);
            // normalizeNumber drops formatting characters, e.g. "(555) 123-4567" becomes
            // "5551234567"; the caller's values are overwritten with that form.
            String normalizeNumber = PhoneNumberUtils.normalizeNumber(number);
            values.remove(mBandNumber);
            values.put(mBandNumber, normalizeNumber);
        }

        // Insert into the database
        mValues.clear();
        mValues.putAll(values);

        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        final long bandId = db.insert("bands", null, mValues);

        // insertPhoneLookup reads mValues, so it has to run after the putAll above.
        insertPhoneLookup(db, bandId);

        return bandId;
    }

    /**
     * Works on a copy so that adding the bandId key leaves mValues untouched; a failed insert (id
     * -1) adds no lookup row.
     */
    private void insertPhoneLookup(SQLiteDatabase db, long bandId) {
        if (bandId > 0) {
            ContentValues newValues = new ContentValues();
            newValues.putAll(mValues);
            newValues.put("bandId", bandId);
            mDbHelper.insertPhoneLookup(db, newValues);
        }
    }

    private long insertLocation(Uri uri, ContentValues values) {
        mValues.clear();  
        long bandId = getBandIdFromValues(uri, values);
        mValues.putAll(values);
        long rowId = -1;

        if (bandId > 0) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            rowId = db.insert("locations", null, mValues);
            // 86400000 ms is 24 hours, so rows measured a day or more ahead of now are pruned
            // along with those older than two days.
            Long furthrue1Day = System.currentTimeMillis() + 86400000L;
            Long past2days = BandUtils.getDayValue(BandUtils.AGO.TWO_DAYS);
            deletePastLocation(db, past2days, furthrue1Day);
        }

        return rowId;
    }

    /**
     * A number key is replaced by band_id holding the looked-up id, and a band_id value is
     * reparsed as an integer and put back; with neither key it throws IllegalArgumentException.
     */
    private long getBandIdFromValues(Uri uri, ContentValues values) {
        long bandId = -1;
        String bandNumber = null;
        if (values.containsKey(mBandNumber)) {
            bandNumber = values.getAsString(mBandNumber);
            bandId = mDbHelper.getBandIdWithNumber(bandNumber);
            values.remove(mBandNumber);
            values.put(mBandId, bandId);
        } else if (values.containsKey(mBandId)) {
            String bandNumberString = values.getAsString(mBandId);
            bandId = Integer.parseInt(bandNumberString);
            values.remove(mBandId);
            values.put(mBandId, bandId);
        } else {
            throw new IllegalArgumentException(mDbHelper.exceptionMessage(
                    "Missing a band number or band id", uri));
        }
        return bandId;
    }

    /**
     * For past 1000 and future 5000 the clause is "measure_time<1000 OR measure_time>=5000", which
     * keeps only the half-open window [1000, 5000); returns the number of rows deleted.
     */
    private int deletePastLocation(SQLiteDatabase db, long timeValPast, long timeValFuture) {
        String whereClause = "measure_time" + "<";    
        whereClause += String.valueOf(timeValPast);

        whereClause += " OR ";
        whereClause += "measure_time" + ">=";
        whereClause += String.valueOf(timeValFuture);

        return db.delete("locations", whereClause, null);
    }

    /**
     * Deletes request-log rows with timestamp below timeVal and returns how many were removed.
     */
    private int deletePastLog(SQLiteDatabase db, long timeVal) {
        String whereClause = "timestamp" + "<";
        whereClause += String.valueOf(timeVal);

        return db.delete("location_request_log", whereClause, null);
    }

    /**
     * Resolves the band the same way as getBandIdFromValues, then maps the mimetype string to
     * mimetype_id before the insert.
     */
    private long insertData(Uri uri, ContentValues values) {
        mValues.clear();

        long bandId = -1;
        String bandNumber = null;
        if (values.containsKey(mBandNumber)) {
            bandNumber =  values.getAsString(mBandNumber);
            bandId = mDbHelper.getBandIdWithNumber(bandNumber);
            values.remove(mBandNumber);
            values.put(mBandId, bandId);
        } else if (values.containsKey(mBandId)) {
            String bandNumberString = values.getAsString(mBandId);
            bandId = Integer.parseInt(bandNumberString);
            values.remove(mBandId);
            values.put(mBandId, bandId);
        } else {
            throw new IllegalArgumentException(mDbHelper.exceptionMessage(
                    "Missing a band number or band id", uri));
        }

        // Replace mime-type/data string with the corresponding mime-type id
        long mimeId = -1;
        if (values.containsKey(mMimetype)) {
            String mimetype = values.getAsString(mMimetype);
            mimeId = mDbHelper.getMimeTypeId(mimetype);
            values.remove(mMimetype);
            values.put("mimetype_id", mimeId);
        }
        
        // mimeId stays -1 when no mimetype was given; for the setting type with data4 present,
        // data4 is written to that band's call_from_band before the data insert, and this happens
        // even when bandId is not positive.
        if(mimeId == mDbHelper.getMimeTypeId("vnd.lge.cursor.item/setting")
                && values.getAsInteger("data4") != null) {            
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            SQLiteStatement updateStmt_callFromBand_setting = null;
            try {
                String sql_callFromBand_setting = " UPDATE bands SET call_from_band  = ? WHERE _id= ? ;";
                
                updateStmt_callFromBand_setting = db.compileStatement(sql_callFromBand_setting);
                updateStmt_callFromBand_setting.bindLong(1, values.getAsInteger("data4"));
                updateStmt_callFromBand_setting.bindLong(2, bandId);
                updateStmt_callFromBand_setting.execute();                
            } finally {
                if(updateStmt_callFromBand_setting != null)
                    updateStmt_callFromBand_setting.close();
            }
        }

        // Copied after the rewrites, so the row stores band_id and mimetype_id rather than the
        // number and mimetype strings.
        mValues.putAll(values);
        long dataRowId = -1;

        // insert on the database
        if (bandId > 0) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            dataRowId = db.insert("data", null, mValues);
        }
        return dataRowId;
    }
}
