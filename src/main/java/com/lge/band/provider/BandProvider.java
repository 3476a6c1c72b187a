/*
 * Serves reads itself and hands each write to its writer object: a query URI is matched to a code,
 * the code picks one of four views, and a row id from the path or from a band number is added to
 * the selection before the read.
 */
package com.lge.band.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.info.BandUriParser;
import com.lge.band.provider.util.DBAccessChecker;

/**
 * The app's data: queries read the views that DatabaseCreator makes, writes go to Inserter,
 * Updater and Deleter. A "bandNumber" query parameter on bands picks the band that number
 * resolves to, by the same rule the writers use.
 */
public class BandProvider extends ContentProvider {
    /**
     * Indexed by match / 1000 - 1, so the order must follow BandUriParser's tables: 1000 bands,
     * 2000 data, 3000 locations, 4000 locationRequestLog.
     */
    private static final String[] VIEWS = {
            "view_bands", "view_data", "view_locations", "view_location_request_log" };

    private BandDatabaseHelper mDbHelper;
    private DBAccessChecker mAccessChecker;
    private BandUriParser mUriParser;
    private Inserter mInserter;
    private Updater mUpdater;
    private Deleter mDeleter;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mDbHelper = BandDatabaseHelper.getInstance(context);
        mAccessChecker = new DBAccessChecker(mDbHelper);
        mUriParser = new BandUriParser();
        mInserter = new Inserter(context, mDbHelper, mUriParser);
        mUpdater = new Updater(context, mDbHelper, mUriParser);
        mDeleter = new Deleter(context, mDbHelper, mUriParser);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // When the database can't be opened, the caller gets an empty cursor with its own columns
        // rather than an exception.
        if (!mAccessChecker.checkPossibleOpenDB()) {
            return mAccessChecker.getEmptyCursor(projection);
        }
        int match = mUriParser.match(uri);
        // UriMatcher.NO_MATCH is -1, so every unknown URI is rejected here.
        if (match < 1000) {
            throw new IllegalArgumentException(mDbHelper.exceptionMessage(uri));
        }
        // Codes ending in 1 are the "/#" forms: locations/7 matches 3001, giving id "7" and the
        // view at index 2, view_locations.
        String id = match % 1000 == 1 ? uri.getLastPathSegment() : null;
        String bandNumber = uri.getQueryParameter("bandNumber");
        // Only the plain bands URI honours bandNumber, and the band it resolves to replaces any
        // id.
        if (match == 1000 && bandNumber != null) {
            id = String.valueOf(mDbHelper.getBandIdWithNumber(bandNumber));
        }
        if (id != null) {
            // The id argument goes first so it lines up with the "_id=?" that concatenateWhere
            // puts before the caller's selection.
            selection = DatabaseUtils.concatenateWhere("_id=?", selection);
            selectionArgs = selectionArgs == null ? new String[] { id }
                    : DatabaseUtils.appendSelectionArgs(new String[] { id }, selectionArgs);
        }
        Cursor c = mDbHelper.getReadableDatabase().query(VIEWS[match / 1000 - 1], projection,
                selection, selectionArgs, null, null, sortOrder == null ? "_id ASC" : sortOrder);
        // writers notify the authority, so every cursor watches the authority itself
        c.setNotificationUri(getContext().getContentResolver(), BandContract.AUTHORITY_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return mInserter.insert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mUpdater.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDeleter.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
