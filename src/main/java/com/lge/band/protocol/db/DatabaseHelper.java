/*
 * Static helpers that read and write band records, per-band setting rows, guest contacts, location
 * fixes and location request logs through a content provider rooted at BandContract.AUTHORITY_URI.
 * Each method builds a table Uri from one of the TABLE_* path segments and runs queries, inserts,
 * updates or deletes on the context's ContentResolver. It then logs the outcome through CLog and
 * closes any cursor it opened. Location, log and zone calls first resolve the band's _id with
 * getBandId, so a band row must exist before they can succeed; the setting updaters instead take
 * the band id from the caller. Rows in the data table are told apart by band_id and by a mimetype
 * looked up by name through a subquery, and their meaning lives in generic data1..data12 columns.
 */
package com.lge.band.protocol.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lge.band.ca.BaseCA;
import com.lge.band.ca.CAadapter;
import com.lge.band.provider.info.BandContract;
import com.lge.band.utils.BandUtils;
import com.lge.band.utils.CLog;

/**
 * @class DatabaseHelper
 * @brief Wrapper class for querying and updating the LG Band Provider
 */
public class DatabaseHelper {
    /**
     * Path segments appended to BandContract.AUTHORITY_URI: "bands" holds rows looked up by band
     * number, "data" holds typed rows keyed by band_id and mimetype, and the two location tables
     * hold rows written with the band number.
     */
    public static final String TABLE_BANDS = "bands";
    public static final String TABLE_SETTINGS = "data";
    public static final String TABLE_LOCATIONS = "locations";
    public static final String TABLE_LOCATION_LOGS = "locationRequestLog";

    /**
     * Upserts the data-table row of the given mimetype for bandID. A query with the same selection
     * as the later update decides between insert and update. The column values are built by
     * getDataMimeTypeContentValues, which receives isInsert so the insert path and the update path
     * can be given different sets. bandNumber only reaches that builder and the log.
     */
    public static void insertOrUpdateDataTable(final Context context, final String bandID, final String bandNumber, final String mimeType, final int mcc, final int mnc)
    {
        // The Uri carries no query parameters; the band and mimetype filter is done entirely by
        // the selection.
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS)
                .buildUpon();
        Uri uri = builder.build();
        Cursor cursor = context.getContentResolver().query(uri, null,
                "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandID, mimeType}, null);

        // A count of zero means no row of this mimetype exists yet for the band, so the insert
        // path runs; any positive count takes the update path, which rewrites every matching row,
        // not just one.
        if (cursor.getCount() == 0) {
            //INSERT
            ContentValues values = getDataMimeTypeContentValues(context, bandNumber, mimeType, true, mcc, mnc);
            Uri ret = context.getContentResolver().insert(uri, values);
            CLog.d("NUMBER=" + bandNumber + " VALUES=" + values.toString() + " uri=" + ret + " inserted");
        } else {
            //UPDATE
            ContentValues values =  getDataMimeTypeContentValues(context, bandNumber, mimeType, false, mcc, mnc);
            int cnt = context.getContentResolver().update(uri, values,
                    "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                    , new String[]{bandID, mimeType});
            CLog.d("NUMBER=" + bandNumber + " VALUES=" + values.toString() + " update item count=" + cnt);
        }
        // The cursor is used only for its count and stays open across both branches until this
        // close.
        cursor.close();
    }

    /**
     * Picks the BaseCA for the mcc/mnc pair through CAadapter.get and lets it fill a fresh
     * ContentValues. Which columns are set, and whether insert and update differ, is decided by
     * that object's getInitValueOfSetting, whose return value is passed straight back.
     */
    private static ContentValues getDataMimeTypeContentValues(Context context, String bandNumber, String mimeType, boolean isInsert, int mcc, int mnc) {
        BaseCA ca = CAadapter.get(mcc, mnc);
        ContentValues values = new ContentValues();
        return ca.getInitValueOfSetting(context, bandNumber, mimeType, isInsert, mcc, mnc, values);
    }

    /**
     * update register code changed flag of Band information
     * @param context
     * @param bandNumber
     * @return updated item count
     */
    public static int updateRegisterCodeChanged(final Context context, final String bandNumber, boolean isRegisterCodeChanged) {
        // The band row is first checked by number, and only when it exists is the flag put into
        // values. For an unknown number values stays empty and no update is issued.
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS)
                .buildUpon();
        Uri uri = builder.build();

        ContentValues values = new ContentValues();

        Cursor cursor = context.getContentResolver().query(uri, null,
                "number = ?"
                , new String[]{bandNumber}, null);
        if (cursor.getCount() != 0) {
            values.put("register_code_changed", isRegisterCodeChanged ? 1 : 0);
        }
        // Empty values short-circuit to 0, so an unknown band never reaches the provider's update.
        // Example: a number with one row and isRegisterCodeChanged true stores
        // register_code_changed as integer 1 and returns that row count; a number with no row
        // returns 0.
        int cnt = values.size() == 0 ? 0 : context.getContentResolver().update(uri, values,
                "number = ?"
                , new String[]{bandNumber});
        CLog.d("BandContract.Bands.NUMBER="+ bandNumber +" BandContract.Bands.REGISTER_CODE_CHANGED=" + (isRegisterCodeChanged?1:0) + " updated item count=" + cnt);
        cursor.close();

        return cnt;
    }

    /**
     * get band id
     * @param context
     * @param bandNumber
     * @return band id
     */
    public static String getBandId(final Context context, final String bandNumber) {
        // Filtering is left to the provider through the bandNumber query parameter on the Uri, not
        // a selection, and only _id is projected. The loop visits every returned row, so when
        // several match the last one's id wins. With no rows the result is null, which
        // insertLocation, insertLocationRequestLog, getZoneName and insertOrUpdateBand read as an
        // unregistered band.
        String selection = null;
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS)
                .buildUpon();
        builder.appendQueryParameter("bandNumber", bandNumber);
        Uri uri = builder.build();

        // Passing null selection and arguments means the bandNumber query parameter is the only
        // filter applied here.
        Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
        while (c.moveToNext()) {
            selection = c.getString(0);
        }
        c.close();

        return selection;
    }

    /**
     * get Band name
     * @param context
     * @param bandNumber
     * @return band name
     */
    public static String getBandName(final Context context, final String bandNumber) {
        // Same lookup as getBandId but projecting name; returns null when no row matches or the
        // stored name is null, and the last row's name when several match.
        String selection = null;
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS)
                .buildUpon();
        builder.appendQueryParameter("bandNumber", bandNumber);
        Uri uri = builder.build();

        Cursor c = context.getContentResolver().query(uri, new String[]{"name"}, null, null, null);
        while (c.moveToNext()) {
            selection = c.getString(0);
        }
        c.close();

        return selection;
    }

    /**
     * get Band ID, Band Name
     * @param context
     * @param bandNumber
     * @return BandID, BandName
     */
    public static String[] getBandIdName(final Context context, final String bandNumber) {
        // Slot 0 receives _id and slot 1 name, both from the same last matching row. With no match
        // the array is still returned, non-null, with both slots null, so callers must check the
        // elements rather than the array.
        String[] selection = new String[2];
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS)
                .buildUpon();
        builder.appendQueryParameter("bandNumber", bandNumber);
        Uri uri = builder.build();

        Cursor c = context.getContentResolver().query(uri, new String[]{"_id", "name"}, null, null, null);
        while (c.moveToNext()) {
            selection[0] = c.getString(0);
            selection[1] = c.getString(1);
        }
        c.close();

        return selection;
    }

    /**
     * Trying to change Exist Number to Band Number depend on match number
     * @param context
     * @param bandNumber
     * @return updated Band Number if there is match number otherwise return bandNumber
     */
    public static String changeExistMatchNumber(final Context context, final String bandNumber) {
        // Looks up the band through the bandNumber query parameter and returns the number column
        // as the provider stored it, which may be written differently from the argument.
        String selection = null;
        Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS)
                .buildUpon();
        builder.appendQueryParameter("bandNumber", bandNumber);
        Uri uri = builder.build();

        Cursor c = context.getContentResolver().query(uri, new String[]{"number"}, null, null, null);
        while (c.moveToNext()) {
            selection = c.getString(0);
        }
        c.close();
        // Falls back to the argument both when no row matched and when the stored number is null,
        // so the result is null only if bandNumber itself was null.
        if (selection == null) {
            selection = bandNumber;
        }

        return selection;
    }

    /**
     * get zone information
     * @param context
     * @param bandNumber
     * @return zone name
     */
    public static String getZoneName(final Context context, final String bandNumber, final String zoneId)
    {
        // Resolves the band id first; an unknown band returns null without touching the data
        // table.
        String zoneName = null;

        //getBandId
        String bandId = getBandId(context, bandNumber);
        if (bandId != null) {
            //query
            Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS)
                    .buildUpon();
            Uri uri = builder.build();


            // The zone row is matched by band_id, by its own _id equal to zoneId, and by the zone
            // mimetype, so zoneId must be that data row's _id.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "data1", "data2", "data3", "data4"},
                    "(band_id = ?) AND (_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                    , new String[]{bandId, zoneId, "vnd.lge.cursor.item/zone"}, null);

            while (cursor.moveToNext()) {
                // Index 1 of the projection is data1. If no zone row matches, zoneName stays null.
                zoneName = cursor.getString(1);//zoneid, zonename, lat, long, range
            }
            cursor.close();
        }

        return zoneName;
    }

    /**
     * get Band rank
     * @param context
     * @param bandNumber
     * @return Band rank
     */
    public static String getRank(final Context context, final String bandNumber)
    {
        // Unlike getBandId, this queries the bands table with an explicit number = ? selection and
        // the full projection. A missing band yields an empty string rather than null.
        String rank = "";
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String selection = "number = ?";
        String[] selectionArgs = new String[]{bandNumber};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if( cursor.getCount() > 0 ){
            // moveToLast selects the final row in provider order, so when several rows share a
            // number the last supplies the value; getMCC, getMNC, getMCCMNC and getLanguage pick
            // their row the same way.
            cursor.moveToLast(); //find last item
            rank = cursor.getString(cursor.getColumnIndex("rank"));
        }
        cursor.close();
        return rank;
    }

    /**
     * get MCC(Mobile Country Code)
     * @param context
     * @param bandNumber
     * @return MCC(Mobile Country Code)
     */
    public static Integer getMCC(final Context context, final String bandNumber)
    {
        // Boxed so callers can tell "no band row" (null) from a stored code; a matching row always
        // yields a non-null Integer through getInt.
        Integer mcc = null;
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String selection = "number = ?";
        String[] selectionArgs = new String[]{bandNumber};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if( cursor.getCount() > 0 ){
            cursor.moveToLast(); //find last item
            mcc = cursor.getInt(cursor.getColumnIndex("mcc"));
        }
        cursor.close();
        return mcc;
    }

    /**
     * get MNC(Mobile Network Code)
     * @param context
     * @param bandNumber
     * @return MNC(Mobile Network Code)
     */
    public static Integer getMNC(final Context context, final String bandNumber)
    {
        // Mirrors getMCC for the mnc column: null when no row with this number exists.
        Integer mnc = null;
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String selection = "number = ?";
        String[] selectionArgs = new String[]{bandNumber};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if( cursor.getCount() > 0 ){
            cursor.moveToLast(); //find last item
            mnc = cursor.getInt(cursor.getColumnIndex("mnc"));
        }
        cursor.close();
        return mnc;
    }
    /**
     * get MCC(Mobile Country Code), MNC(Mobile Network Code)
     * @param context
     * @param bandNumber
     * @return MCC(Mobile Country Code), MNC(Mobile Network Code)
     */
    public static Integer[] getMCCMNC(final Context context, final String bandNumber)
    {
        // Both codes come from one query and one row, so they always belong together. When no row
        // matches both elements stay null, which makes updateAnswer skip its region check.
        Integer[] mcc_mnc = new Integer[2];
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String selection = "number = ?";
        String[] selectionArgs = new String[]{bandNumber};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if( cursor.getCount() > 0 ){
            cursor.moveToLast(); //find last item
            mcc_mnc[0] = cursor.getInt(cursor.getColumnIndex("mcc"));
            mcc_mnc[1] = cursor.getInt(cursor.getColumnIndex("mnc"));
        }
        cursor.close();
        return mcc_mnc;
    }

    /**
     * get Band language
     * @param context
     * @param bandNumber
     * @return Band language(String)
     */
    public static String getLanguage(final Context context, final String bandNumber)
    {
        // Returns "" when no band row matches; a row whose language column is null yields null
        // from getString instead.
        String language = "";
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String selection = "number = ?";
        String[] selectionArgs = new String[]{bandNumber};

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if( cursor.getCount() > 0 ){
            cursor.moveToLast(); //find last item
            language = cursor.getString(cursor.getColumnIndex("language"));
        }
        cursor.close();
        return language;
    }

    /**
     * insert location
     * @param context
     * @param bandNumber
     * @param latitude
     * @param longitude
     * @return true if inserted otherwise false
     */
    public static boolean insertLocation(final Context context, final String bandNumber, String latitude, String longitude, String measureTime, String address, String zone, String success, String type, int range)
    {
        // The band must already be registered (getBandId non-null), yet the location row stores
        // the band number rather than the id. Strings are written as given and range as an
        // integer. A false result only ever means the band was unknown: ret becomes true once
        // insert has been called, whatever Uri the provider returns.
        boolean ret = false;
        String bandId = null;
        bandId = getBandId(context, bandNumber);

        if (bandId != null) {
            Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_LOCATIONS)
                    .buildUpon();
            Uri uri = builder.build();
            ContentValues values = new ContentValues();
            values.put("number", bandNumber);
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("measure_time", measureTime);
            values.put("address", address);
            values.put("zone", zone);
            values.put("success", success);
            values.put("type", type);
            values.put("range", range);
            // The builder Uri is replaced by the inserted row's Uri purely so the log can show it;
            // nothing reads it afterward.
            uri = context.getContentResolver().insert(uri, values);
            CLog.d("Band Number= " + bandNumber +
                    " BandContract.LocationsColumns.LATITUDE=" + latitude +
                    " BandContract.LocationsColumns.LONGITUDE=" + longitude +
                    " BandContract.LocationsColumns.MEASURE_TIME=" + measureTime +
                    " BandContract.LocationsColumns.ADDRESS=" + address +
                    " BandContract.LocationsColumns.ZONE=" + zone +
                    " BandContract.LocationsColumns.SUCCESS=" + success +
                    " BandContract.LocationsColumns.TYPE=" + type +
                    " BandContract.LocationsColumns.RANGE=" + range +
                    " uri=" + uri + " inserted");

            ret = true;
        }

        return ret;
    }

    /**
     * insert location request log
     * @param context
     * @param bandNumber
     * @param isToBand - message type is 0 if true otherwise 1
     * @return true if inserted otherwise false
     */
    public static boolean insertLocationRequestLog(final Context context, final String bandNumber
            , String status, boolean isToBand, String timestamp, int fail_type, String index, String address){
        // Applies the same registration check as insertLocation and stores the row by number.
        // isToBand maps to msg_type 0 when true and 1 when false. Example: isToBand false with
        // index "7" stores msg_type 1 and msg_index "7", the pair updateLocationRequestLog later
        // searches for.
        boolean ret = false;
        String bandId = null;
        bandId = getBandId(context, bandNumber);

        if (bandId != null) {
            Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_LOCATION_LOGS)
                    .buildUpon();
            Uri uri = builder.build();

            ContentValues values = new ContentValues();
            values.put("number", bandNumber);
            values.put("success", status);
            values.put("msg_type", isToBand ? 0 : 1);
            values.put("fail_type", fail_type);
            values.put("timestamp", timestamp);
            values.put("msg_index", index);
            values.put("address", address);
            uri = context.getContentResolver().insert(uri, values);

            // Listeners are told to re-read the log table right after each insert; this happens
            // only on the registered-band path.
            sendLogRefreshBroadcast(context);

            CLog.d("Band Number= " + bandNumber +
                            " BandContract.LocationRequestLog.SUCCESS=" + status +
                            " BandContract.LocationRequestLog.MESSAGE_TYPE=" + (isToBand ? "0" : "1") +
                            " BandContract.LocationRequestLog.FAIL_TYPE=" + fail_type +
                            " BandContract.LocationRequestLog.TIMESTAMP=" + timestamp +
                            " BandContract.LocationRequestLog.MESSAGE_INDEX" + index +
                            " BandContract.LocationRequestLog.ADDRESS" + address +
                            " uri=" + uri + " inserted"
            );
            ret = true;
        }

        return ret;
    }

    /**
     * Sends an implicit broadcast with only the refresh-log action and no extras, so receivers
     * must re-query the provider to see what changed.
     */
    private static void sendLogRefreshBroadcast(Context context) {
        Intent intent = new Intent("com.lge.band.action.REFRESH_LOCATION_SEARCH_LOG");
        context.sendBroadcast(intent);
    }

    /**
     * update the last location request log with the same message type and index
     * @param context
     * @param bandNumber
     * @param isToBand - message type is 0 if true otherwise 1
     * @return true if updated otherwise false
     */
    public static boolean updateLocationRequestLog(final Context context, final String bandNumber
            , String status, boolean isToBand, String timestamp, int fail_type, String index, String address){
        // Changes a single log row even when several share the band, direction and index. The last
        // matching row's _id is read, and the update targets that _id alone.
        boolean ret = false;
        String bandId = null;
        bandId = getBandId(context, bandNumber);

        if (bandId != null) {
            Uri.Builder builder = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_LOCATION_LOGS)
                    .buildUpon();
            Uri uri = builder.build();
            int updatedItemCount = 0;
            //find _id
            Cursor cursor = context.getContentResolver().query(uri, null,
                    "band_id = ? AND msg_type = ? AND msg_index = ?"
                    , new String[]{bandId, (isToBand ? "0" : "1"), index}, null);
            // Stays 0 unless a row matched, and is only read inside the matched branch.
            int lastId = 0;

            if( cursor.getCount() > 0 ){
                cursor.moveToLast(); //find last item
                lastId = cursor.getInt(cursor.getColumnIndex("_id"));

                // The cursor is closed before the update in this branch and in the else branch, so
                // every path releases it once.
                cursor.close();

                // msg_type and msg_index are rewritten with the values the row was found by, so
                // the row keeps its identity. success, fail_type, timestamp and address take the
                // new values.
                ContentValues values = new ContentValues();
                values.put("success", status);
                values.put("msg_type", isToBand ? 0 : 1);
                values.put("fail_type", fail_type);
                values.put("timestamp", timestamp);
                values.put("msg_index", index);
                values.put("address", address);

                // Targeting by _id keeps earlier rows with the same direction and index untouched.
                updatedItemCount = context.getContentResolver().update(uri, values
                        , "_id = ?"
                        , new String[]{String.valueOf(lastId)});

                // The broadcast and the true result depend only on a row having been found, not on
                // updatedItemCount. With no match the method returns false and sends nothing.
                sendLogRefreshBroadcast(context);

                CLog.d("Band Number= " + bandNumber +
                                " BandContract.LocationRequestLog.SUCCESS=" + status +
                                " BandContract.LocationRequestLog.MESSAGE_TYPE=" + (isToBand ? "0" : "1")  +
                                " BandContract.LocationRequestLog.FAIL_TYPE=" + fail_type +
                                " BandContract.LocationRequestLog.TIMESTAMP=" + timestamp +
                                " BandContract.LocationRequestLog.MESSAGE_INDEX" + index +
                                " BandContract.LocationRequestLog.ADDRESS" + address +
                                " updated item count=" + updatedItemCount
                );
                ret = true;

            } else {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * insert or update guest information
     * @param context
     * @param bandNumber
     * @param guestNumber
     * @param guestId
     * @return if updated return false otherwise true
     */
    public static boolean insertOrUpdateGuest(final Context context, final String bandNumber, final String bandId, final String guestId, final String guestNumber) {
        // Delegates with a null relationship code, which leaves data5 out of both the insert and
        // the update.
        return insertOrUpdateGuest(context, bandNumber, bandId, guestId, guestNumber, null);
    }
    /**
     * insert or update guest information
     * @param context
     * @param bandNumber
     * @param guestNumber
     * @param guestId
     * @param relationshipCode
     * @return if updated return false otherwise true
     */
    public static boolean insertOrUpdateGuest(final Context context, final String bandNumber, final String bandId, final String guestId, final String guestNumber, final String relationshipCode) {
        // A guest is a contact-mimetype row in the data table whose data2 is "3" and whose data3
        // is guestId; that trio plus band_id identifies it. The result reports whether the guest
        // had no number before: true after an insert, and on update true only if the row's
        // previous data1 was empty.
        boolean ret = false;
        int cnt = 0;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        //check exist item
        Cursor cursor = context.getContentResolver().query(uri, null,
                "(band_id = ?) AND (data2 = ?) AND (data3 = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, String.valueOf(3), guestId, "vnd.lge.cursor.item/contact"}, null);

        // No existing guest row, so the row is created with the mimetype given by name, the
        // guest's number in data1 and the key in data2/data3.
        if (cursor.getCount() == 0) {
            //INSERT
            ContentValues values = new ContentValues();
            values.put("band_id", bandId);
            values.put("mimetype", "vnd.lge.cursor.item/contact");
            values.put("data1", guestNumber);
            values.put("data2", String.valueOf(3));
            values.put("data3", guestId);
            if( relationshipCode != null ){
                values.put("data5", relationshipCode);
            }
            Uri ret2 = context.getContentResolver().insert(uri, values);
            CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId + " BandContract.Contact.NUMBER=" + guestNumber + " BandContract.Contact.TYPE=" + String.valueOf(3) + " BandContract.Contact.GUEST_ID=" + guestId + " uri=" + ret2 + " inserted");
            ret = true;
        } else {
            //UPDATE
            ContentValues values = new ContentValues();
            values.put("data1", guestNumber);
            if( relationshipCode != null ){
                values.put("data5", relationshipCode);
            }
            // Only data1 and optionally data5 change; band_id, data2 and data3 form the lookup key
            // and stay as they are.
            cnt = context.getContentResolver().update(uri, values
                    , "(band_id = ?) AND (data2 = ?) AND (data3 = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                    , new String[]{bandId, String.valueOf(3), guestId, "vnd.lge.cursor.item/contact"});

            String updatedGuestNumber = "";
            // The cursor comes from the query made before the update, so data1 here is the
            // previous number. Example: a previous data1 of "" or null returns true; a previous
            // "555" returns false even when guestNumber differs.
            if (cursor.moveToFirst()) {
                updatedGuestNumber = cursor.getString(cursor.getColumnIndex("data1"));
            }
            ret = TextUtils.isEmpty(updatedGuestNumber);

            CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId + " BandContract.Contact.NUMBER=" + guestNumber + " BandContract.Contact.TYPE=" + String.valueOf(3) + " BandContract.Contact.GUEST_ID=" + guestId + " updated item count=" + cnt);
        }
        // Closed after both branches because the update branch still reads the old row from it.
        cursor.close();

        return ret;
    }

    /**
     * delete guest information
     * @param context
     * @param bandNumber
     * @param guestId
     * @return if deleted return true otherwise false
     */
    public static boolean deleteGuest(final Context context, final String bandNumber, final String bandId, final String guestId) {
        // Uses the same key as insertOrUpdateGuest. Returns true when at least one row was removed
        // and false for an unknown guest, without distinguishing one deleted row from several.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        int cnt = context.getContentResolver().delete(uri
                , "(band_id = ?) AND (data2 = ?) AND (data3 = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, String.valueOf(3), guestId, "vnd.lge.cursor.item/contact"});

        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId + " BandContract.Contact.TYPE=" + String.valueOf(3) + " BandContract.Contact.GUEST_ID=" + guestId + " deleted item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update o'clock time
     * @param context
     * @param bandNumber
     * @param bandId
     * @param startHour
     * @param startMinutes
     * @param endHour
     * @param endMinutes
     * @param dayOfWeek
     * @return if updated return true otherwise false
     */
    public static boolean updateOClockTime(final Context context, final String bandNumber, final String bandId
            , final int startHour, final int startMinutes, final int endHour, final int endMinutes, long dayOfWeek) {
        // Writes the schedule into the band's o_clock-mimetype row, nothing is inserted, so a band
        // without that row gets cnt 0 and false. Hours and minutes are stored as integers with no
        // range checks.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data1", startHour);
        values.put("data2", startMinutes);
        values.put("data3", endHour);
        values.put("data4", endMinutes);
        // dayOfWeek becomes a binary string left-padded with '0' to seven characters. Example: 5
        // gives "101", then "    101", then "0000101"; 127 gives "1111111". Values above 127
        // produce more than seven digits with no truncation, and a negative value produces 64.
        values.put("data5", String.format("%7s", Long.toBinaryString(dayOfWeek)).replace(' ', '0'));
        // Every o_clock row for this band is updated, not only the first.
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/o_clock"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.OClock.START_HOUR=" + startHour +
                " BandContract.OClock.START_MINUTES=" + startMinutes +
                " BandContract.OClock.END_HOUR=" + endHour +
                " BandContract.OClock.END_MINUTES=" + endMinutes +
                " BandContract.Time.DAY_OF_WEEK=" + String.format("%7s", Long.toBinaryString(dayOfWeek)).replace(' ', '0') +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * update o'clock setting
     * @param context
     * @param bandNumber
     * @param bandId
     * @param ocketOnOff
     * @return if updated return true otherwise false
     */
    public static boolean updateOClockOnOff(final Context context, final String bandNumber, final String bandId
            , final boolean ocketOnOff) {
        // The on/off flag lives in data5 of the setting-mimetype row, not in the o_clock row
        // written by updateOClockTime, so the two calls touch different rows. It is stored as "1"
        // or "0" text.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data5", ocketOnOff ? "1" : "0");
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.O_CLOCK_SETTING=" + (ocketOnOff ? "1" : "0") +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update volume setting
     * @param context
     * @param bandNumber
     * @param bandId
     * @param isBig
     * @return if updated return true otherwise false
     */
    public static boolean updateVolume(final Context context, final String bandNumber, final String bandId
            , final boolean isBig) {
        // Stores the flag in data8 of the band's setting row. Like every setting updater here it
        // never inserts, so a band without a setting row returns false.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data8", isBig ? "1" : "0");
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.O_CLOCK_SETTING=" + (isBig ? "1" : "0") +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update dial setting - call from Band
     * @param context
     * @param bandNumber
     * @param bandId
     * @param callFromBand
     * @return if updated return true otherwise false
     */
    public static boolean updateDial(final Context context, final String bandNumber, final String bandId
            , final boolean callFromBand) {
        // Stores the flag in data4 of the setting row, "1" when callFromBand is true.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data4", callFromBand ? "1" : "0");
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.CALL_FROM_BAND=" + (callFromBand ? "1" : "0") +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * update ringtone setting - ringtone of Band
     * @param context
     * @param bandNumber
     * @param bandId
     * @param ringtoneOfBand
     * @return if updated return true otherwise false
     */
    public static boolean updateRingtone(final Context context, final String bandNumber, final String bandId
            , final boolean ringtoneOfBand) {
        // Stores the flag in data3 of the setting row, "1" when ringtoneOfBand is true.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data3", ringtoneOfBand ? "1" : "0");
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.RINGTON_OF_BAND=" + (ringtoneOfBand ? "1" : "0") +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update Sound - Effect sound On/Off, Sound type
     * @param context
     * @param bandNumber
     * @param bandId
     * @param effectSoundOn
     * @param effectSoundType
     * @return if updated return true otherwise false
     */
    public static boolean updateSound(final Context context, final String bandNumber, final String bandId
            , final boolean effectSoundOn, final String effectSoundType) {
        // data6 and data7 are written in one update, so the on/off flag and the sound type always
        // change together. A null effectSoundType stores null in data7.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data6", effectSoundOn ? "1" : "0");
        values.put("data7", effectSoundType);
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.EFFECT_SOUND=" + (effectSoundOn ? "1" : "0") +
                " BandContract.Setting.EFFECT_SOUND_TYPE=" + effectSoundType +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update auto answer settings
     * @param context
     * @param bandNumber
     * @param bandId
     * @param autoAnswerOn
     * @return if updated return true otherwise false
     */
    public static boolean updateAnswer(final Context context, final String bandNumber, final String bandId
            , final boolean autoAnswerOn) {
        // Reads the band's MCC/MNC by number before writing. When both exist and
        // BandUtils.isKoreaBand accepts them, the method returns false with no update and no log.
        // When the band row is missing both are null, the check is skipped and the update proceeds
        // on bandId alone.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        //Check Korea Band
        Integer mcc_mnc[] = getMCCMNC(context, bandNumber);
        //korea mcc / mnc then return false
        if ( mcc_mnc[0] != null && mcc_mnc[1] != null &&
                BandUtils.isKoreaBand(mcc_mnc[0], mcc_mnc[1]) ){
            return false;
        }

        ContentValues values = new ContentValues();
        // Only data9 of the setting row changes; the other setting columns keep their values.
        values.put("data9", autoAnswerOn ? "1" : "0");
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId
                + " BandContract.Setting.AUTO_ANSWER=" +
                (autoAnswerOn ? "1" : "0")
                + " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }

    /**
     * update sound locale
     * @param context
     * @param bandNumber
     * @param bandId
     * @param soundLocale
     * @return if updated return true otherwise false
     */
    public static boolean updateSoundLocale(final Context context, final String bandNumber, final String bandId
            , final String soundLocale) {
        // Stores soundLocale verbatim in data10 of the setting row; null stores null.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data10", soundLocale);
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.SOUND_LOCALE=" + soundLocale +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * update time zone
     * @param context
     * @param bandNumber
     * @param bandId
     * @param dayLightTime
     * @param timezoneId
     * @return if updated return true otherwise false
     */
    public static boolean updateTimeZone(final Context context, final String bandNumber, final String bandId
            , final boolean dayLightTime, final String timezoneId) {
        // Stores the daylight flag as "1"/"0" in data11 and the zone id verbatim in data12, both
        // in one update.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_SETTINGS);

        ContentValues values = new ContentValues();
        values.put("data11", dayLightTime ? "1" : "0");
        values.put("data12", timezoneId);
        int cnt = context.getContentResolver().update(uri, values
                , "(band_id = ?) AND mimetype_id = (SELECT _id FROM mimetypes WHERE mimetype = ?)"
                , new String[]{bandId, "vnd.lge.cursor.item/setting"});
        CLog.d("Band Number= " + bandNumber + " Band ID=" + bandId +
                " BandContract.Setting.SUMMER_TIME=" + (dayLightTime ? "1" : "0") +
                " BandContract.Setting.TIME_ZONE_ID=" + timezoneId +
                " updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * reset register code changed flag
     * @param context
     * @param bandNumber
     * @param name
     * @return if updated return true otherwise false
     */
    public static boolean resetCodeChanged(final Context context, final String bandNumber, final String name
    ) {
        // Unlike updateRegisterCodeChanged there is no existence query: the update is issued
        // directly with number = ?, and an unknown band simply returns false.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);

        ContentValues values = new ContentValues();
        values.put("register_code_changed", 0);
        int cnt = context.getContentResolver().update(uri, values
                , "number = ?"
                , new String[]{bandNumber});
        CLog.d("BandContract.Bands.NUMBER=" + bandNumber + " BandContract.Bands.REGISTER_CODE_CHANGED=0" +" updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * update phone language
     * @param context
     * @param bandNumber
     * @param language
     * @return if updated return true otherwise false
     */
    public static boolean updateLanguage(final Context context, final String bandNumber, final String language) {
        // Writes the language column of the bands row matched by number; every row sharing that
        // number is updated, and a null language stores null.
        boolean ret = false;

        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);

        ContentValues values = new ContentValues();
        values.put("language", language);
        int cnt = context.getContentResolver().update(uri, values
                , "number = ?"
                , new String[]{bandNumber});

        CLog.d("BandContract.Bands.NUMBER=" + bandNumber + " BandContract.Bands.LANGUAGE=" + language +" updated item count=" + cnt);

        if (0 < cnt) {
            ret = true;
        }

        return ret;
    }
    /**
     * insert or update band information
     * @param context
     * @param bandNumber
     * @param bandName
     * @param rank
     * @param callOn
     * @param gpsOn
     * @param mcc
     * @param mnc
     * @param radioType
     * @param language
     * @param registerCodeChanged
     * @param registerCode
     * @param relationshipCode
     * @return if updated band info return false otherwise true
     */
    public static boolean insertOrUpdateBand(final Context context, final String bandNumber, final String bandName
            , final String rank, final boolean callOn, final boolean gpsOn
            , final Integer mcc, final Integer mnc, final Integer radioType, final String language
            , final boolean registerCodeChanged, final String registerCode
            , final String relationshipCode) {
        // Existence is decided by getBandId, so the branch depends on the provider's bandNumber
        // lookup. The result is true only when the insert path ran.
        Uri uri = Uri.withAppendedPath(BandContract.AUTHORITY_URI, TABLE_BANDS);
        String bandId = getBandId(context, bandNumber);
        boolean isInserted = false;

        if (bandId == null) {
            // insert
            isInserted = insertBand(context, bandNumber, bandName
                    , rank, callOn, gpsOn
                    , mcc, mnc, radioType, language
                    , registerCodeChanged, registerCode, relationshipCode, uri);
        } else {
            // update
            String selection = "_id = ?";
            // Keying the update by the resolved _id touches exactly the row getBandId reported,
            // the last returned for this number.
            String[] selectionArgs = new String[]{bandId};
            isInserted = updateBand(context, bandNumber, bandName
                    , rank, callOn, gpsOn
                    , mcc, mnc, radioType, language
                    , registerCodeChanged, registerCode, relationshipCode, uri, selection, selectionArgs);
        }

        return isInserted;
    }

    private static boolean updateBand(Context context, String bandNumber, String bandName
            , String rank, boolean callOn, boolean gpsOn
            , Integer mcc, Integer mnc, Integer radioType, String language
            , boolean registerCodeChanged, String registerCode
            , String relationshipCode, Uri uri, String selection, String[] selectionArgs) {
        boolean isInsert;
        // bandNumber is passed as null so the number column is left out and never rewritten. Other
        // null arguments likewise keep their stored values, but is_call, is_gps and
        // register_code_changed are always written. Example: a call that changes only the name
        // with callOn false still sets is_call to "0".
        ContentValues values = checkNullValueOfBand(null, bandName
                , rank, callOn, gpsOn
                , mcc, mnc, radioType, language
                , registerCodeChanged, registerCode, relationshipCode);
        int cnt = context.getContentResolver().update(uri, values
                , selection
                , selectionArgs);

        // The update path reports false whatever cnt is, so callers cannot learn from the result
        // whether a row changed.
        isInsert = false;
        // The register code is never logged; only a masked marker appears when it is non-null.
        CLog.d("BandContract.Bands.NUMBER="+ bandNumber
                +" BandContract.Bands.RANK=" + rank
                +" BandContract.Bands.IS_CALL=" + (callOn?"1":"0")
                +" BandContract.Bands.IS_GPS=" + (gpsOn?"1":"0")
                +" BandContract.Bands.MCC=" + mcc
                +" BandContract.Bands.MNC=" + mnc
                +" BandContract.Bands.RADIO_TYPE=" + radioType
                +" BandContract.Bands.LANGUAGE=" + language
                +" BandContract.Bands.REGISTER_CODE_CHANGED=" + (registerCodeChanged?1:0)
                +(registerCode!=null?" BandContract.Bands.REGISTER_CODE=****":"")
                +" BandContract.Bands.RELATIONSHIP_CODE="+relationshipCode
                +(relationshipCode!=null?" BandContract.Bands.RELATIONSHIP_CODE="+relationshipCode:"")

                +" updated item count=" + cnt
        );
        return isInsert;
    }

    private static boolean insertBand(Context context, String bandNumber, String bandName
            , String rank, boolean callOn, boolean gpsOn
            , Integer mcc, Integer mnc, Integer radioType, String language
            , boolean registerCodeChanged, String registerCode
            , String relationshipCode, Uri uri) {
        boolean isInsert;
        ContentValues cv = checkNullValueOfBand(bandNumber, bandName
                , rank, callOn, gpsOn
                , mcc, mnc, radioType, language
                , registerCodeChanged, registerCode, relationshipCode);
        // The Uri parameter is reused for the returned row Uri, only for logging. isInsert is true
        // even if the provider returns null.
        uri = context.getContentResolver().insert(uri, cv);
        isInsert = true;
        CLog.d("BandContract.Bands.NUMBER="+ bandNumber
                +" BandContract.Bands.NAME=" + bandName
                +" BandContract.Bands.RANK=" + rank
                +" BandContract.Bands.IS_CALL=" + (callOn?"1":"0")
                +" BandContract.Bands.IS_GPS=" + (gpsOn?"1":"0")
                +" BandContract.Bands.MCC=" + mcc
                +" BandContract.Bands.MNC=" + mnc
                +" BandContract.Bands.RADIO_TYPE=" + radioType
                +" BandContract.Bands.LANGUAGE=" + language
                +" BandContract.Bands.REGISTER_CODE_CHANGED=" + (registerCodeChanged?1:0)
                +(registerCode!=null?" BandContract.Bands.REGISTER_CODE=****":"")
                +" BandContract.Bands.RELATIONSHIP_CODE="+relationshipCode
                +(relationshipCode!=null?" BandContract.Bands.RELATIONSHIP_CODE="+relationshipCode:"")

                +" uri=" + uri + " inserted"
        );
        return isInsert;
    }

    /**
     * Builds the values for both insert and update. Nullable arguments are added only when
     * non-null, so null means keep the stored value on update and omit the column on insert.
     * is_call and is_gps become "1"/"0" strings while register_code_changed becomes integer 1/0,
     * the same encodings the other methods here use for those columns.
     */
    private static ContentValues checkNullValueOfBand(String bandNumber, String bandName
            , String rank, boolean callOn, boolean gpsOn
            , Integer mcc, Integer mnc, Integer radioType, String language
            , boolean registerCodeChanged, String registerCode
            , String relationshipCode) {
        ContentValues cv = new ContentValues();
        if (bandName != null)  cv.put("name", bandName);
        if (bandNumber != null) cv.put("number", bandNumber);
        if (rank != null) cv.put("rank", rank);
        cv.put("is_call", callOn?"1":"0");
        cv.put("is_gps", gpsOn?"1":"0");
        if (mcc != null) cv.put("mcc", mcc);
        if (mnc != null) cv.put("mnc", mnc);
        if (radioType != null) cv.put("radio_type", radioType);
        if (language != null) cv.put("language", language);
        cv.put("register_code_changed", registerCodeChanged?1:0);
        if (registerCode != null) cv.put("register_code", registerCode);
        // relationship_code is kept out when null, so an update without one leaves the stored code
        // unchanged.
        if (relationshipCode != null) cv.put("relationship_code", relationshipCode);
        return cv;
    }

}
