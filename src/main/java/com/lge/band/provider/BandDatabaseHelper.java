/*
 * Opens and versions the SQLite store at schema version 103, handing schema creation to
 * DatabaseCreator and applying stepwise column and data upgrades to older files. Every open
 * refills an in-memory map from mimetype string to row id, finding or inserting each known type so
 * later lookups can skip the database. Phone numbers are stored in phone_lookup under a caller-ID
 * min-match key, and getBandIdWithNumber reads them back through the same kind of key.
 * exceptionMessage builds diagnostic text naming the URI and the Binder caller, for use in the
 * provider's exceptions.
 */
package com.lge.band.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Binder;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.lge.band.utils.CountryMonitor;
import com.lge.band.utils.PhoneNumberUtilsEx;

import java.util.HashMap;

public class BandDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "BandDatabaseHelper";
    private  Context mContext;

    /**
     * SQL with two bind parameters: the new call_from_band value first, then the band _id.
     */
    public static final String sUpdateCallFromBand = " UPDATE bands SET call_from_band  = ? WHERE _id= ? ;";
    /**
     * Set by any upgrade step in onUpgrade so that upgradeRest rebuilds views and triggers after
     * the columns have changed.
     */
    protected boolean mUpgradeViewsAndTriggers = false;
    protected boolean mUpgradeIndexes = false;


    private static BandDatabaseHelper sSingleton = null;
    /**
     * Maps a mimetype string to its mimetypes._id; filled on every open and on cache misses, and
     * emptied by invalidateAllCache.
     */
    private final HashMap<String, Long> mMimetypeCache = new HashMap<String, Long>();

    private BandDatabaseHelper(final Context context, final String databaseName, final boolean optimizationEnabled) {
        // The value 103 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade on
        // existing files, so each increase needs a matching step there.
        super(context, databaseName, null, 103);
        mContext = context;
    }

    /**
     * Lazily creates the one helper for "band.db"; synchronized so concurrent first calls share
     * one instance, and the context from the first call is kept in it.
     */
    public static synchronized BandDatabaseHelper getInstance(final Context context)
    {
        if (sSingleton == null) {
            sSingleton = new BandDatabaseHelper(context, "band.db", true);
        }
        return sSingleton;
    }
    public SQLiteDatabase getDatabase(boolean rw) {
        return rw ? getWritableDatabase() : getReadableDatabase();
    }

    public DatabaseCreator getDatabaseCreator() {
        return DatabaseCreator.getInstance();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseCreator creator = getDatabaseCreator();
        creator.createTable(db);
        creator.createView(db);
        creator.createTrigger(db);
        creator.createIndex(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this after onCreate or onUpgrade, so the mimetypes table already
        // exists when the cache is preloaded.
        initializeCache(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 101) {
            upgradeToVersion101(db);
            mUpgradeViewsAndTriggers = true;
            oldVersion = 101;
        }
        if (oldVersion < 102) {
            upgradeToVersion102(db);
            mUpgradeViewsAndTriggers = true;
            oldVersion = 102;
        }
        if (oldVersion < 103) {
            upgradeToVersion103(db);
            mUpgradeViewsAndTriggers = true;
        }
        // Runs after the column changes because the views name the new columns.
        upgradeRest(db);
    }
    private void upgradeRest(SQLiteDatabase db) {
        DatabaseCreator creator = getDatabaseCreator();
        if (mUpgradeViewsAndTriggers) {
            creator.createView(db);
            creator.createTrigger(db);
        }
        if (mUpgradeIndexes) {
            creator.createIndex(db);
        }
    }
    private void upgradeToVersion101(SQLiteDatabase db) {
        upgradeForAddColumns(db, "bands", "enable_location", "INTEGER NOT NULL DEFAULT 1");
    }
    private void upgradeToVersion102(SQLiteDatabase db) {
        // Version 102 recomputes the stored min_match keys rather than changing the schema.
        resetPhoneLookupTable(db);
    }
    private void upgradeToVersion103(SQLiteDatabase db) {
        upgradeForAddColumns(db, "bands", "relationship_code", "INTEGER NOT NULL DEFAULT 0");
    }
    public final long getBandIdWithNumber(String number){
        // Stays -1 when no phone_lookup row matches.
        long bandId = -1;
        SQLiteDatabase db = getReadableDatabase();
        // Formatting characters are stripped before the min-match key is taken; e.g. "(555)
        // 123-4567" becomes "5551234567".
        String normalizedNumber = PhoneNumberUtils.normalizeNumber(number);
        String minmatchNumber = PhoneNumberUtilsEx.toCallerIDMinMatch(normalizedNumber);
        String rawSQL = "SELECT band_id FROM phone_lookup WHERE min_match " +
                "= ?";
        Cursor cursor = db.rawQuery(rawSQL, new String[] { minmatchNumber });
        try {
            cursor.moveToPosition(-1);
            // When several rows share the key, the band id of the last row the cursor returns
            // wins; without ORDER BY that row order is not fixed.
            while (cursor.moveToNext()) {
                bandId = cursor.getLong(0);
            }
        } finally{
            cursor.close();
        }
        return bandId ;
    }


    private void initializeCache(SQLiteDatabase db) {
        // Clearing first means ids read during a previous open cannot survive into this one.
        mMimetypeCache.clear();
        // Each call finds the type's row or inserts it, so all six rows exist after any open.
        lookupMimeTypeId("vnd.lge.cursor.item/zone", db);
        lookupMimeTypeId("vnd.lge.cursor.item/setting", db);
        lookupMimeTypeId("vnd.lge.cursor.item/contact", db);
        lookupMimeTypeId("vnd.lge.cursor.item/time", db);
        lookupMimeTypeId("vnd.lge.cursor.item/request_time", db);
        lookupMimeTypeId("vnd.lge.cursor.item/o_clock", db);
    }

    public long getMimeTypeId(String mimetype) {
        // A cache hit avoids the database; on a miss the writable handle is needed because an
        // unknown type gets inserted.
        if (mMimetypeCache.containsKey(mimetype)) {
            return mMimetypeCache.get(mimetype);
        }
        SQLiteDatabase db = getWritableDatabase();
        return lookupMimeTypeId(mimetype, db);
    }
    private long lookupMimeTypeId(String mimetype, SQLiteDatabase db) {
        // Both statements are compiled on each call and closed in finally, even when
        // lookupAndCacheId throws.
        SQLiteStatement mimetypeQuery = db.compileStatement("SELECT _id FROM mimetypes WHERE mimetype=?");
        SQLiteStatement mimetypeInsert = db.compileStatement("INSERT INTO mimetypes(mimetype) VALUES (?)");
        try {
            return lookupAndCacheId(mimetypeQuery, mimetypeInsert, mimetype, mMimetypeCache);
        } finally {
            mimetypeQuery.close();
            mimetypeInsert.close();
        }
    }
    private long lookupAndCacheId(SQLiteStatement query, SQLiteStatement insert, String value, HashMap<String, Long> cache) {
        long insertedId = -1L;
        try {
            DatabaseUtils.bindObjectToProgram(query, 1, value);
            // simpleQueryForLong throws SQLiteDoneException when no row matches, which is the
            // signal to insert the value instead.
            insertedId = query.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            DatabaseUtils.bindObjectToProgram(insert, 1, value);
            // executeInsert returns the new rowid, or -1 on failure, which the check below turns
            // into an exception; the unique index on mimetypes.mimetype keeps one id per string.
            insertedId = insert.executeInsert();
        }
        if (insertedId == -1L) {
            throw new IllegalStateException("Couldn't find or create internal lookup table entry for value " + value);
        }
        // Cached only after success, so a failed lookup leaves no entry behind.
        cache.put(value, insertedId);
        return insertedId;
    }
    public void invalidateAllCache() {
        Log.w(TAG, "invalidateAllCache: [" + getClass().getSimpleName() + "]" );
        // Later getMimeTypeId calls go back to the database and refill the entries one by one.
        mMimetypeCache.clear();
    }
    public String exceptionMessage(Uri uri) {
        return exceptionMessage(null, uri);
    }

    public String exceptionMessage(String message, Uri uri) {
        // Example: message "Missing a band id" with a caller mapped to two packages yields
        // "Missing a band id; URI: <uri>, calling user: <name>, calling package is one of: [p1,
        // p2]".
        StringBuilder sb = new StringBuilder();
        if (message != null) {
            sb.append(message).append("; ");
        }
        sb.append("URI: ").append(uri);
        PackageManager pm = mContext.getPackageManager();
        // Binder.getCallingUid gives the uid of the IPC caller on a binder thread, and this
        // process's own uid otherwise.
        int callingUid = Binder.getCallingUid();
        sb.append(", calling user: ");
        String userName = pm.getNameForUid(callingUid);
        if (userName != null) {
            sb.append(userName);
        } else {
            // Falls back to the numeric uid when the package manager has no name for it.
            sb.append(callingUid);
        }
        String[] callerPackages = pm.getPackagesForUid(callingUid);
        if ((callerPackages != null) && (callerPackages.length > 0)) {
            if (callerPackages.length == 1) {
                sb.append(", calling package:");
                sb.append(callerPackages[0]);
            } else {
                sb.append(", calling package is one of: [");
                for (int i = 0; i < callerPackages.length; i++) {
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(callerPackages[i]);
                }
                sb.append("]");
            }
        }
        return sb.toString();
    }


    public void insertPhoneLookup(SQLiteDatabase db, ContentValues values) {
        // Expects the keys "number" and "bandId"; getAsLong returns null when bandId is absent,
        // and unboxing that into a long throws NullPointerException.
        String number = values.getAsString("number");
        long bandId = values.getAsLong("bandId");
        String minMatch = PhoneNumberUtilsEx.toCallerIDMinMatch(number);
        ContentValues phoneValues = new ContentValues();
        phoneValues.put("band_id", bandId);
        phoneValues.put("min_match", minMatch);
        CountryMonitor cm = new CountryMonitor(mContext);
        // The E.164 form depends on the country ISO reported by CountryMonitor and is null when
        // the number cannot be formatted.
        String formatE164Number = PhoneNumberUtilsEx.formatNumberToE164(number, cm.getCountryIso());

        // Up to two rows are written per number, both with the same band_id and min_match: the
        // E.164 form when available, then the raw number, so a match on either normalized_number
        // finds the band.
        if (formatE164Number != null) {
            phoneValues.put("normalized_number", formatE164Number);
            db.insert("phone_lookup", null, phoneValues);
        }

        // Reuses phoneValues and overwrites only normalized_number, so the second row differs from
        // the first in that column alone.
        phoneValues.put("normalized_number", number);
        db.insert("phone_lookup", null, phoneValues);
    }

    private void resetPhoneLookupTable(SQLiteDatabase db) {
        // Recomputes min_match for every row from its stored normalized_number, updating the rows
        // that match on band_id and number together.
        Cursor c = db.rawQuery("SELECT band_id, normalized_number FROM phone_lookup", null);
        while(c.moveToNext()){
            String number = c.getString(c.getColumnIndex("normalized_number"));
            int bandId = c.getInt(c.getColumnIndex("band_id"));
            String minMatch = PhoneNumberUtilsEx.toCallerIDMinMatch(number);
            ContentValues values = new ContentValues();
            values.put("min_match", minMatch);
            db.update("phone_lookup", values, "band_id= '" + bandId + "' AND normalized_number = ?", new String[] { number });
        }
        if(c != null) c.close();
    }

    private void upgradeForAddColumns(final SQLiteDatabase db, final String tableName, final String newColumn,
                                      final String defaultAttr) {
        // Checking first lets the step run again without error, because ALTER TABLE ADD COLUMN
        // fails when the column already exists.
        final boolean isNewColumnExist = hasColumnInTable(db, tableName, newColumn);
        if (!isNewColumnExist) {
            // The type string carries NOT NULL together with a DEFAULT, which SQLite requires for
            // an added NOT NULL column, so existing rows take the default, e.g. enable_location
            // becomes 1.
            db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + newColumn + " " + defaultAttr + ";");
        }
    }

    private boolean hasColumnInTable(final SQLiteDatabase db, final String tableName, final String columnName) {
        boolean result = false;
        Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        // column 1 of table_info holds the column name
        int nameIndex = 1;
        if (c != null) {
            while (c.moveToNext()) {
                final String name = c.getString(nameIndex);
                // Exact, case-sensitive comparison of the column name.
                if (name.equals(columnName)) {
                    result = true;
                    break;
                }
            }
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

}
