/*
 * Defines the database schema in SQL: six tables, the indexes created alongside three of them, and
 * four views that join a table's rows with the owning band's columns. createTable runs when the
 * file is created, while createView drops and recreates every view so it can also run after
 * upgrades. The view column lists come from small string builders, so a new column must be added
 * both to its CREATE TABLE statement and to the matching list, and older files also need an
 * upgrade step in BandDatabaseHelper. createTrigger and createIndex have empty bodies.
 */
package com.lge.band.provider;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseCreator {

    private static DatabaseCreator creator = null;

    /**
     * Lazily creates the shared instance; the class has no fields besides this one.
     */
    public static DatabaseCreator getInstance()
    {
        if (creator == null)
            creator = new DatabaseCreator();

        return creator;
    }

    public void createTable(SQLiteDatabase db) {
        // bands comes first because the other tables reference bands(_id); the statements lack IF
        // NOT EXISTS, so running this on a file that already has these tables throws.
        createBandsTable(db);
        createLocationTable(db);
        createDataTable(db);
        createMimetypesTable(db);
        createPhoneLookupTable(db);
        createLocationRequestLogTable(db);
    }

    public void createView(SQLiteDatabase db) {
        String dataColumns;
        String bandColumn;
        String locationsRequestLogColumns;

        // view_bands gets the bands columns followed by the location columns; each other view gets
        // its own table's columns followed by the bands columns.
        String bandsColumns = getBandsColumns(getBaseBandsColumns(), getLocationsColumns());
        bandColumn = getBaseBandsColumns();
        dataColumns = getDataColumns();
        locationsRequestLogColumns = getLocationRequestLogColumns();

        // Names in each list are unqualified, so they must not collide across joined tables: bands
        // shares no column name with locations, data, mimetypes or location_request_log except
        // _id, which every view selects qualified.
        createBandsView(db, bandsColumns);
        createDataView(db, dataColumns, bandColumn);
        createLocationView(db, getLocationsColumns(), bandColumn);
        createLocationRequestLogView(db, locationsRequestLogColumns, bandColumn);
    }

    public void createTrigger(SQLiteDatabase db) {
    }

    public void createIndex(SQLiteDatabase db) {
    }

    private void createBandsTable(SQLiteDatabase db) {
        // enable_location and relationship_code are also added to older files by
        // BandDatabaseHelper's upgrade steps with the same defaults, so new and upgraded files
        // agree on these two columns.
        db.execSQL("CREATE TABLE bands (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT," +
                "number TEXT," +
                "picture_id TEXT," +
                "rank TEXT," +
                "is_call INTEGER NOT NULL DEFAULT 1 ," +
                "is_gps INTEGER NOT NULL DEFAULT 1 ," +
                "mcc INTEGER NOT NULL DEFAULT 0 ," +
                "mnc INTEGER NOT NULL DEFAULT 0 ," +
                "radio_type INTEGER NOT NULL DEFAULT 0 ," +
                "language TEXT ," +
                "register_code TEXT ," +
                "register_code_changed INTEGER NOT NULL DEFAULT 0,call_from_band INTEGER NOT NULL DEFAULT 1,enable_location INTEGER NOT NULL DEFAULT 1," +
                "relationship_code INTEGER NOT NULL DEFAULT 0" +
                ");");
    }

    private void createLocationTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locations (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "band_id INTEGER REFERENCES bands(_id) NOT NULL," +
                "latitude TEXT," +
                "longitude TEXT," +
                "measure_time TEXT," +
                "address TEXT," +
                "zone TEXT," +
                "success INTEGER NOT NULL DEFAULT 1 ," +
                "type TEXT," +
                "range TEXT" +
                ");");
    }
    private void createDataTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE data (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "band_id INTEGER REFERENCES bands(_id) NOT NULL," +
                "mimetype_id INTEGER REFERENCES mimetypes(_id) NOT NULL," +
                "data1 TEXT," +
                "data2 TEXT," +
                "data3 TEXT," +
                "data4 TEXT," +
                "data5 TEXT," +
                "data6 TEXT," +
                "data7 TEXT," +
                "data8 TEXT," +
                "data9 TEXT," +
                "data10 TEXT," +
                "data11 TEXT," +
                "data12 TEXT," +
                "data13 TEXT," +
                "data14 TEXT," +
                "data15 TEXT" + ");");

        // Composite index serves lookups by mimetype_id, optionally narrowed by data1.
        db.execSQL("CREATE INDEX data_mimetype_data1_index ON " +
                "data" + " (" +
                "mimetype_id" + "," +
                "data1" + ");");
    }

    private void createMimetypesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE mimetypes (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "mimetype TEXT NOT NULL);");
        // The unique index keeps one row per mimetype string, which the helper's find-or-insert
        // cache relies on.
        db.execSQL("CREATE UNIQUE INDEX mime_type ON " +
                "mimetypes" + " (" +
                "mimetype" + ");");
    }

    private void createPhoneLookupTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE phone_lookup (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "band_id INTEGER REFERENCES band(_id) NOT NULL," +
                        "normalized_number TEXT NOT NULL," +
                        "min_match TEXT NOT NULL);");
        // Three indexes cover lookups by normalized_number, by min_match, and by band_id together
        // with min_match.
        db.execSQL("CREATE INDEX phone_lookup_index ON " +
                "phone_lookup" + " (" +
                "normalized_number" + "," +
                "band_id" + ");");
        db.execSQL("CREATE INDEX phone_lookup_min_match_index ON " +
                "phone_lookup" + " (" +
                "min_match" + "," +
                "band_id" + ");");
        db.execSQL("CREATE INDEX phone_lookup_band_id_min_match_index ON phone_lookup (" +
                "band_id" + ", " + "min_match" + ");");
    }

    private void createLocationRequestLogTable(SQLiteDatabase db){
        // success is NOT NULL with no default, so every insert must supply it.
        db.execSQL("CREATE TABLE location_request_log (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "band_id INTEGER REFERENCES bands(_id) NOT NULL," +
                "msg_type INTEGER," +
                "success INTEGER NOT NULL," +
                "fail_type INTEGER NOT NULL DEFAULT 0," +
                "timestamp TEXT," +
                "msg_index INTEGER NOT NULL DEFAULT 0,"+
                "address TEXT"+
                ");");
    }


    private void createBandsView(SQLiteDatabase db, final String bandColumns)
    {
        // Dropping first lets this run against an existing file during upgrades, where CREATE VIEW
        // alone would fail because the view exists.
        db.execSQL("DROP VIEW IF EXISTS view_bands;");
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("bands._id AS _id, " + bandColumns);
        // The subquery collapses locations to one row per band_id after ordering by _id
        // descending, and HAVING keeps a group only when Max(measure_time) tests true; the LEFT
        // OUTER JOIN still returns bands with no remaining location row, their location columns
        // NULL.
        sb.append(" FROM bands LEFT OUTER JOIN (SELECT * FROM (SELECT * FROM locations ORDER BY _id DESC) " +
                " GROUP BY band_id HAVING Max(measure_time)) AS locations" +
                " ON( bands._id = locations.band_id)");
        db.execSQL("CREATE VIEW view_bands AS " + sb );
    }

    private void createLocationView(SQLiteDatabase db, final String locationColumns, final String bandColumns)
    {
        db.execSQL("DROP VIEW IF EXISTS view_locations;");
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("locations._id AS _id, " + locationColumns + ", " + bandColumns);
        // Inner join, so a location row whose band_id has no bands row is left out of the view.
        sb.append(" FROM locations JOIN bands ON (locations.band_id=bands._id)");
        db.execSQL("CREATE VIEW view_locations AS " + sb );
    }

    private void createDataView(SQLiteDatabase db, final String dataColumns, final String bandColumns)
    {
        db.execSQL("DROP VIEW IF EXISTS view_data;");
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("data._id AS _id, " + dataColumns + ", " + bandColumns);
        // Joining mimetypes exposes the mimetype string next to its id; a data row lacking either
        // its mimetype or its band drops out of the view.
        sb.append(" FROM data JOIN mimetypes ON (data.mimetype_id=mimetypes._id)");
        sb.append(" JOIN bands ON (data.band_id=bands._id)");
        db.execSQL("CREATE VIEW view_data AS " + sb );
    }

    private void createLocationRequestLogView(SQLiteDatabase db, final String locationsRequestLogColumns, final String bandColumns)
    {
        db.execSQL("DROP VIEW IF EXISTS view_location_request_log;");

        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append("location_request_log._id AS _id, " + locationsRequestLogColumns + ", " + bandColumns);
        // Inner join, so log rows for a band that no longer exists are left out of the view.
        sb.append(" FROM location_request_log JOIN bands ON (location_request_log.band_id=bands._id)");
        db.execSQL("CREATE VIEW view_location_request_log AS " + sb );

    }

    private String getBandsColumns(final String mBandColumn, final String mLocationColumns) {
        // Plain comma join; both parts must be non-empty for the SELECT to parse.
        return mBandColumn + ", " + mLocationColumns;
    }

    private String getBaseBandsColumns()
    {
        // Must list every bands column the views expose; the bands _id is left out, since
        // view_bands selects it as _id and the other views carry only band_id from their own
        // table.
        return "name, number, picture_id, rank, is_call, is_gps"
                + ", mnc, mcc, radio_type, language"
                + ", register_code, register_code_changed, call_from_band, enable_location,"
                + "relationship_code";
    }

    private String getLocationsColumns() {
        // band_id leads the list; in view_bands it is NULL for a band with no matching location
        // row.
        return "band_id" +
                ", latitude, longitude, address, measure_time"
                + ", zone, success, type, range";
    }

    private String getDataColumns() {
        // mimetype comes from the joined mimetypes table, not from data.
        return "band_id, mimetype_id, mimetype AS mimetype"
                + ", data1, data2, data3, data4, data5"
                + ", data6, data7, data8, data9, data10"
                + ", data11, data12, data13, data14, data15";
    }

    private String getLocationRequestLogColumns() {
        return "band_id, success, msg_type, fail_type, timestamp"
                + ", msg_index, address" ;
    }
}
