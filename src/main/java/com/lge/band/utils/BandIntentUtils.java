/*
 * Holds the string constants that components exchange through intents: extra keys, which name
 * values stored in an intent, and action names, each starting with the package name. A sender and
 * its receiver must use the same constant, so changing a value breaks the link between them.
 * BandUtils.showResetNotification builds an ACTION_VIEW_BAND intent carrying BAND_ID,
 * EXTRA_BAND_NAME, FROM_RESET and IS_RESET_IND.
 */
package com.lge.band.utils;

/**
 * Only static constants; nothing here is instantiated or holds state.
 */
public class BandIntentUtils {

    public static final String PACKAGE = "com.lge.band";
    /**
     * Action set on the reset notification's pending intent in BandUtils.
     */
    public static final String ACTION_VIEW_BAND = "com.lge.band.action.VIEW_BAND";
    /**
     * Extra keys begin here; showResetNotification stores FROM_RESET as true, so a receiver reads
     * it as a boolean.
     */
    public static final String FROM_REGISTER = "fromRegister";
    public static final String FROM_INTRODUCTION = "fromIntro";
    public static final String FROM_RESET = "fromReset";
    public static final String BAND_NAME = "bandName";
    /**
     * showResetNotification stores this key as a long parsed from the band id string, so readers
     * must fetch it as a long, not as a string.
     */
    public static final String BAND_ID = "bandId";
    public static final String IS_INITIAL_GUIDE = "isInitialGuide";
    public static final String BAND_REGISTER_CODE = "registerCode";
    public static final String BAND_REGISTER_KEY = "registerKey";
    public static final String BAND_NUMBER = "bandNumber";
    public static final String BAND_PHOTO_URI = "bandPhotoUri";
    public static final String BAND_REPLACE_NUMBER = "replaceNumber";
    public static final String BAND_ITEM = "bandItem";
    public static final String BAND_MCC = "bandMcc";
    public static final String BAND_MNC = "bandMnc";
    public static final String BAND_ITEM_POSTION = "bandItemPosition";
    public static final String BAND_RELATION_CODE = "bandRelationCode";
    /**
     * An action name placed among the extra keys, unlike its neighbours.
     */
    public static final String BAND_MAIN = "com.lge.band.action.BAND_MAIN";
    public static final String ZONE_ID = "zoneId";
    public static final String ZONE_NAME = "zoneName";
    public static final String ZONE_LOCATION = "zoneLocation";
    public static final String ZONE_RANGE = "zoneRange";
    public static final String ZONE_ADDRESS = "zoneAddress";
    public static final String IS_ENABLE_LOCATION = "isEnableLocation";
    public static final String ZONE_MAP_IMAGE_URI = "zoneMapImageUri";
    public static final String LOCATION_ID = "locationId";

    /**
     * An int constant, not an intent string, placed among the keys.
     */
    public static final int CALL_FROM_MY_ACTIVITY = 99998;

    /**
     * Same string as BAND_NAME, and EXTRA_BAND_ID matches BAND_ID, so either constant of each pair
     * reads the same extra.
     */
    public static final String EXTRA_BAND_NAME = "bandName";
    public static final String EXTRA_BAND_ID = "bandId";
    public static final String EXTRA_IS_LATE_DELETE = "lateDelete";
    public static final String EXTRA_LOCATION_REQUEST_TIME = "requestTime";
    public static final String SET_APP_PASSWORD = "setAppPassword";
    public static final String IS_RESET_IND = "isResetInd";

    public static final String BAND_REGISTER_CODE_CHANGED = "registerCodeChanged";
    /**
     * Action names begin here; each value must stay distinct, since two constants sharing one
     * string could not be told apart by a receiver filtering on it.
     */
    public static final String CARETAKER_CHANGED = "com.lge.band.action.CARETAKER_CHANGED";

    public static final String ADDED_SECOND_CARETAKER = "com.lge.band.action.ADDED_SECOND_CARETAKER";
    public static final String AUTHORITY_CHANGED = "com.lge.band.action.AUTHORITY_CHANGED";
    /**
     * The registration results do not all share one string prefix: CODE_ERROR, OBSOLETE_ERROR and
     * REPLACE_NUM_ERROR drop REGISTER from their values, so matching actions by a string prefix
     * would miss them.
     */
    public static final String REQUEST_REGISTER_SUCCESS = "com.lge.band.action.REGISTER_SUCCESS";
    public static final String REQUEST_REGISTER_FAIL = "com.lge.band.action.REGISTER_FAIL";
    public static final String REQUEST_REGISTER_FULL = "com.lge.band.action.REGISTER_FULL";
    public static final String REQUEST_REGISTER_CODE_ERROR = "com.lge.band.action.CODE_ERROR";
    public static final String REQUEST_REGISTER_TICK = "com.lge.band.action.REGISTER_TICK";
    public static final String REQUEST_CHANGE_CODE_SUCCESS = "com.lge.band.action.REQUEST_CHANGE_CODE_SUCCESS";
    public static final String REQUEST_CHANGE_CODE_FAIL = "com.lge.band.action.REQUEST_CHANGE_CODE_FAIL";
    public static final String REQUEST_REGISTER_OBSOLETE_ERROR = "com.lge.band.action.OBSOLETE_ERROR";
    public static final String REQUEST_REGISTER_REPLACE_NUM_ERROR = "com.lge.band.action.REPLACE_NUM_ERROR";
    /**
     * A failed location request has three actions: a general one and separate network and query
     * ones.
     */
    public static final String START_REQUEST_LOCATION = "com.lge.band.action.START_REQUEST_LOCATION";
    public static final String REQUEST_LOCATION_TICK = "com.lge.band.action.REQUEST_LOCATION_TICK";
    public static final String REQUEST_LOCATION_FAIL = "com.lge.band.action.REQUEST_LOCATION_FAIL";
    public static final String REQUEST_LOCATION_NETWORK_FAIL = "com.lge.band.action.REQUEST_LOCATION_NETWORK_FAIL";
    public static final String REQUEST_LOCATION_QUERY_FAIL = "com.lge.band.action.REQUEST_LOCATION_QUERY_FAIL";
    public static final String REFRESH_LOCATION_SEARCH_LOG = "com.lge.band.action.REFRESH_LOCATION_SEARCH_LOG";
    public static final String REQUEST_RETRY_REQUEST_LOCATION = "com.lge.band.action.REQUEST_RETRY_REQUEST_LOCATION";
    /**
     * An extra key placed among the actions; its value has no package prefix.
     */
    public static final String REQUEST_TIME_ID = "requestTimeId";
    /**
     * Unlike the registration results, every reset result string keeps its REQUEST_RESET_ prefix.
     */
    public static final String REQUEST_RESET_SUCCESS = "com.lge.band.action.REQUEST_RESET_SUCCESS";
    public static final String REQUEST_RESET_FAIL = "com.lge.band.action.REQUEST_RESET_FAIL";
    public static final String REQUEST_RESET_CODE_ERROR = "com.lge.band.action.REQUEST_RESET_CODE_ERROR";
    public static final String REQUEST_RESET_OBSOLETE_ERROR = "com.lge.band.action.REQUEST_RESET_OBSOLETE_ERROR";
    public static final String DELETE_BAND_SUCCESS = "com.lge.band.action.DELETE_BAND_SUCCESS";
    public static final String DELETE_BAND_FAIL = "com.lge.band.action.DELETE_BAND_FAIL";
    public static final String DELETE_BAND_TIMEOUT = "com.lge.band.action.DELETE_BAND_TIMEOUT";
    public static final String REGI_GUEST_SUCCESS = "com.lge.band.action.REGI_GUEST_SUCCESS";
    public static final String REGI_GUEST_FAIL = "com.lge.band.action.REGI_GUEST_FAIL";
    public static final String RETRY_POWER_OFF = "com.lge.band.action.RETRY_POWER_OFF";
    public static final String SETTING_REFRESH = "com.lge.band.action.SETTING_REFRESH";
    /**
     * Another extra key among the setting actions, like REQUEST_TIME_ID above.
     */
    public static final String SETTING_ID = "settingId";
    public static final String SETTING_SUCCESS = "com.lge.band.action.SETTING_SUCCESS";
    public static final String SETTING_FAIL = "com.lge.band.action.SETTING_FAIL";
    public static final String EXTRA_SETTING_TYPE = "settingType";
    public static final String EXTRA_SETTING_FAIL = "settingFailure";

    public static final String EXTRA_GUEST_FAIL = "guestFailure";
    public static final String EXTRA_GUEST_NUMBER = "guestNumber";
    public static final String EXTRA_GUEST_FAIL_TYPE = "guestFailType";
    public static final String EXTRA_SECOND_NUMBER = "secondNumber";
    public static final String EXTRA_GUARDIAN_TYPE = "guardianType";

    public static final String START_SETTING_SYNC = "com.lge.band.action.START_SETTING_SYNC";

    /**
     * Like the others this is only a string; it starts nothing by itself.
     */
    public static final String LOCATION_REQUEST_SERVICE = "com.lge.band.action.LOCATION_REQUEST_SERVICE";
}
