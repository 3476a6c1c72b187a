/*
 * Shared column lists, column positions, selection strings and a sort order for content-provider
 * queries on the band database. Each projection array is meant to be passed to a query, and the
 * matching group of *_INDEX constants gives the position of each column in the returned cursor, so
 * an index is only meaningful with the projection it was written for. Several projections read the
 * generic data1..data12 columns, and their meaning differs per group, as the index names show. The
 * selection strings use "?" placeholders whose values must be supplied as selection arguments in
 * the order they appear.
 */
package com.lge.band.utils;

public class DatabaseUtils {

    /**
     * Read with the BAND_*_INDEX constants; note that "type" comes before "range" here (7, 8)
     * while LOCATION_PROJECTION has them the other way round (6 = type... range 5), so the two
     * index groups cannot be swapped.
     */
    public static final String[] BAND_PROJECTION = new String[] {
        "_id",                  "name",             "number",
        "latitude",             "longitude",
        "address",              "measure_time",
        "type",                 "range",
        "picture_id",           "rank",
        "success",              "zone",
        "call_from_band",       "mcc",
        "mnc",                  "enable_location",
        "relationship_code"
    };

    /**
     * The data columns are not in numeric order: data5 sits at position 2 and data2..data4 follow,
     * which is why ZONE_ADDRESS_INDEX is 2 while ZONE_LATITUDE_INDEX is 3 (data2).
     */
    public static final String [] ZONE_PROJECTION = new String [] {
        "_id",          "data1",
        "data5",        "data2",
        "data3",        "data4",
        "data6"
    };

    /**
     * Same first seven columns as ZONE_PROJECTION plus "number" at position 7, so
     * ZONE_BAND_NUMBER_INDEX is only valid on cursors queried with this projection.
     */
    public static final String [] ZONE_DETAIL_PROJECTION = new String [] {
        "_id",          "data1",
        "data5",        "data2",
        "data3",        "data4",
        "data6",        "number"
    };

    /**
     * Seventeen columns, positions 0 to 16; data11 is not requested, so position 11 holds data12,
     * which SETTINGS_TIME_ZONE_INDEX reads.
     */
    public static final String [] SETTINGS_PROJECTION = new String [] {
        "_id",                  "data1",
        "data2",                "data3",
        "data4",                "data5",
        "data6",                "data7",
        "data8",                "data9",
        "data10",               "data12",
        "name",                 "number",
        "picture_id",           "mimetype",
        "enable_location"
    };

    /**
     * Here data1..data4 hold start hour, start minute, end hour and end minute, and data5 the
     * day-of-week value, per the O_CLOCK indexes.
     */
    public static final String [] O_CLOCK_PROJECTION = new String [] {
        "_id",                  "data1",
        "data2",                "data3",
        "data4",                "data5"
    };

    /**
     * TIME_PROJECTION and CONTACT_PROJECTION request identical columns; only the index constants
     * differ, e.g. data1 is the interval for TIME and the number for CONTACT.
     */
    public static final String [] TIME_PROJECTION = new String [] {
        "_id",                  "data1",
        "data2",                "data3",
        "data4"
    };

    public static final String [] CONTACT_PROJECTION = new String [] {
        "_id",                  "data1",
        "data2",                "data3",
        "data4"
    };

    public static final String [] LOCATION_PROJECTION = new String [] {
        "_id",                  "latitude",     "longitude",
        "address",              "measure_time",
        "range",                "type",
        "picture_id"
    };

    /**
     * Combines data columns with "number", "band_id" and "enable_location";
     * REQUEST_TIME_BAND_NUMBER_INDEX is 6 and REQUEST_TIME_BAND_ENABLE_LOCATION_INDEX is 8.
     */
    public static final String [] REQUEST_TIME_PROJECTION = new String [] {
        "_id",                  "data1",
        "data2",                "data3",
        "data4",                "data5",
        "number",               "band_id",
        "enable_location"
    };

    public static final String [] LOCATION_SEARCH_LOG_PROJECTION = new String [] {
        "_id",                  "band_id",
        "msg_type",             "success",
        "fail_type",            "timestamp",
        "msg_index",            "address"
    };

    /**
     * Each value equals the position of its column in BAND_PROJECTION; reordering that array
     * without renumbering here makes reads return the wrong column.
     */
    public static final int BAND_ID_INDEX                   = 0;
    public static final int BAND_NAME_INDEX                 = 1;
    public static final int BAND_NUMBER_INDEX              = 2;
    public static final int BAND_LATITUDE_INDEX             = 3;
    public static final int BAND_LONGITUDE_INDEX            = 4;
    public static final int BAND_ADDRESS_INDEX              = 5;
    public static final int BAND_MEASURE_TIME_INDEX         = 6;
    public static final int BAND_GPS_TYPE_INDEX             = 7;
    public static final int BAND_GPS_RANGE_INDEX            = 8;
    public static final int BAND_PICTURE_ID_INDEX      = 9;
    public static final int BAND_RANK_INDEX                 = 10;
    public static final int BAND_SUCCESS_INDEX              = 11;
    public static final int BAND_ZONE_INDEX                 = 12;
    public static final int BAND_CALL_FROM_BAND_INDEX       = 13;
    public static final int BAND_MCC_INDEX                  = 14;
    public static final int BAND_MNC_INDEX                  = 15;
    public static final int BAND_ENABLE_LOCATION_INDEX      = 16;
    /**
     * The last BAND_PROJECTION position, "relationship_code" at 17.
     */
    public static final int BAND_RELATIONSHIP_CODE          = 17;

    public static final int ZONE_ID_INDEX                   = 0;
    public static final int ZONE_NAME_INDEX                 = 1;
    public static final int ZONE_ADDRESS_INDEX              = 2;
    public static final int ZONE_LATITUDE_INDEX             = 3;
    public static final int ZONE_LONGITUDE_INDEX            = 4;
    public static final int ZONE_RANGE_INDEX                = 5;
    public static final int ZONE_IMAGE_URI_INDEX            = 6;
    /**
     * Position 7 exists only in ZONE_DETAIL_PROJECTION.
     */
    public static final int ZONE_BAND_NUMBER_INDEX          = 7;

    public static final int SETTINGS_ID_INDEX                       = 0;
    public static final int SETTINGS_LOCATION_NOTI_INDEX            = 1;
    public static final int SETTINGS_ZONE_NOTI_INDEX                = 2;
    public static final int SETTINGS_RINGTON_OF_BAND_INDEX          = 3;
    public static final int SETTINGS_CALL_FROM_BAND_INDEX           = 4;
    public static final int SETTINGS_O_CLOCK_SETTING_INDEX          = 5;
    public static final int SETTINGS_EFFECT_SOUND_INDEX             = 6;
    public static final int SETTINGS_EFFECT_SOUND_TYPE_INDEX        = 7;
    public static final int SETTINGS_VOLUME_INDEX                   = 8;
    public static final int SETTINGS_AUTO_CALL_INDEX                = 9;
    public static final int SETTINGS_SOUND_LOCALE_INDEX             = 10;
    /**
     * Points at data12, not data11, because of the gap in SETTINGS_PROJECTION.
     */
    public static final int SETTINGS_TIME_ZONE_INDEX                = 11;
    public static final int SETTINGS_BAND_NAME_INDEX                = 12;
    public static final int SETTINGS_BAND_NUMBER_INDEX             = 13;
    public static final int SETTINGS_BAND_PICTURE_ID_INDEX     = 14;
    public static final int SETTINGS_MIMETYPE_INDEX                 = 15;
    public static final int SETTINGS_BAND_ENABLE_LOCATION_INDEX     = 16;

    public static final int O_CLOCK_ID_INDEX            = 0;
    public static final int O_CLOCK_START_HOUR_INDEX    = 1;
    public static final int O_CLOCK_START_MIN_INDEX     = 2;
    public static final int O_CLOCK_END_HOUR_INDEX      = 3;
    public static final int O_CLOCK_END_MIN_INDEX       = 4;
    public static final int O_CLOCK_DOW_INDEX           = 5;

    public static final int TIME_ID_INDEX           = 0;
    public static final int TIME_INTERVAL_INDEX     = 1;
    public static final int TIME_START_TIME_INDEX   = 2;
    public static final int TIME_END_TIME_INDEX     = 3;
    public static final int TIME_DAY_OF_WEEK_INDEX  = 4;

    public static final int CONTACT_ID_INDEX            = 0;
    public static final int CONTACT_NUMBER_INDEX       = 1;
    public static final int CONTACT_TYPE_INDEX          = 2;
    public static final int CONTACT_GUEST_ID_INDEX      = 3;
    public static final int CONTACT_NAME_INDEX          = 4;

    public static final int LOCATION_ID_INDEX           = 0;
    public static final int LOCATION_LATITUDE_INDEX     = 1;
    public static final int LOCATION_LONGITUDE_INDEX    = 2;
    public static final int LOCATION_ADDRESS_INDEX      = 3;
    public static final int LOCATION_MEASURE_TIME_INDEX = 4;
    public static final int LOCATION_RANGE_INDEX        = 5;
    public static final int LOCATION_TYPE_INDEX         = 6;
    public static final int LOCATION_BAND_PHOTO_INDEX   = 7;

    public static final int REQUEST_TIME_ID_INDEX           = 0;
    public static final int REQUEST_TIME_HOUR_INDEX         = 1;
    public static final int REQUEST_TIME_MINUTES_INDEX      = 2;
    public static final int REQUEST_TIME_DOW_INDEX          = 3;
    public static final int REQUEST_TIME_TIME_INDEX         = 4;
    public static final int REQUEST_TIME_ENABLE_INDEX       = 5;
    /**
     * Position 6 is the "number" column of REQUEST_TIME_PROJECTION.
     */
    public static final int REQUEST_TIME_BAND_NUMBER_INDEX = 6;
    public static final int REQUEST_TIME_BAND_ID_INDEX      = 7;
    public static final int REQUEST_TIME_BAND_ENABLE_LOCATION_INDEX = 8;

    public static final int LOG_ID_INDEX                    = 0;
    public static final int LOG_BAND_ID_INDEX               = 1;
    public static final int LOG_MESSAGE_TYPE_INDEX          = 2;
    public static final int LOG_SUCCESS_INDEX               = 3;
    public static final int LOG_FAIL_TYPE_INDEX             = 4;
    public static final int LOG_TIMESTAMP_INDEX             = 5;
    public static final int LOG_MESSAGE_INDEX_INDEX         = 6;
    public static final int LOG_ADDRESS_INDEX               = 7;

    /**
     * Needs three selection arguments in this order: two mimetype values, then the band id.
     */
    public static final String SETTING_SELECTION = "(mimetype=? OR mimetype=?) AND band_id=?";

    public static final String DATA_ID_SELECTION = "_id=?";

    public static final String DATA_SELECTION = "mimetype=? AND band_id=?";

    public static final String DATA_NUMBER_SELECTION = "mimetype=? AND number=?";

    /**
     * Needs three arguments: mimetype, band id, then the value to match in data2.
     */
    public static final String GUEST_SELECTION = "mimetype=? AND band_id=? AND data2=?";

    public static final String LOCATION_SELECTION = "band_id=?";

    public static final String LOCATION_ID_SELECTION = "_id=?";

    public static final String BAND_ALERT_SELECTION = "mimetype=? AND band_id=?";

    /**
     * Sorting by length before value orders digit strings numerically: "9" (length 1) comes before
     * "10" (length 2), whereas a plain text sort would put "10" first; data2 is sorted the same
     * way as a tie-breaker within equal data1.
     */
    public static final String REQUEST_TIME_ORDER_BY = "length(data1) ASC, data1 ASC, length(data2) ASC, data2 ASC";
}
