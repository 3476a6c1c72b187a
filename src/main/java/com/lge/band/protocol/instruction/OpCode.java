/*
 * Defines the numeric opcodes that identify each message exchanged with the band, grouped as
 * requests, responses and indications.
 */
package com.lge.band.protocol.instruction;

public interface OpCode {
    /* Request */
    int REQ_CHECK_VERSION       =  0;
    int REQ_REGISTER_PRIMARY    =  3;
    int REQ_REGISTER_GUEST      =  5;
    int REQ_REPORT_LOCATION     =  7;
    int REQ_SET_OCLOCK          =  9;
    int REQ_SET_RINGTONE        = 11;
    int REQ_SET_DIAL            = 13;
    int REQ_SET_PASSWORD        = 16;
    int REQ_REPORT_BATTERY      = 29;
    int REQ_SET_VOLUME          = 27;
    int REQ_SET_SOUND           = 25;
    int REQ_SET_ANSWER          = 33;
    int REQ_SET_SOUND_LOCALE    = 37;
    int REQ_POWER_OFF           = 31;
    int REQ_RESET_DEVICE        = 39;
    int REQ_SET_TIME_ZONE       = 41;

    /* Response */
    int RES_CHECK_VERSION       =  0;
    /**
     * Each response code is its request code plus one; for example, REQ_SET_PASSWORD 16 pairs with
     * RES_SET_PASSWORD 17. Check version is the exception: its request and response share 0.
     */
    int RES_REGISTER_PRIMARY    =  4;
    int RES_REGISTER_GUEST      =  6;
    int RES_REPORT_LOCATION     =  8;
    int RES_SET_OCLOCK          = 10;
    int RES_SET_RINGTONE        = 12;
    int RES_SET_DIAL            = 14;
    int RES_SET_PASSWORD        = 17;
    int RES_REPORT_BATTERY      = 30;
    int RES_SET_VOLUME          = 28;
    int RES_SET_SOUND           = 26;
    int RES_SET_ANSWER          = 34;
    int RES_SET_SOUND_LOCALE    = 38;
    int RES_POWER_OFF           = 32;
    int RES_RESET_DEVICE        = 40;
    int RES_SET_TIME_ZONE       = 42;

    /* Indication */
    int IND_QUERY_ANSWER        = 35;
    /**
     * Indication codes take numbers the request/response pairs leave free, so no value repeats
     * across the three groups except the shared check-version 0.
     */
    int IND_QUERY_FEATURE       = 18;
    int IND_QUERY_REGISTER      = 19;
    int IND_QUERY_GUEST         = 20;
    int IND_QUERY_OCLOCK        = 21;
    /**
     * The battery indication uses 15, separate from the request/response pair 29 and 30.
     */
    int IND_REPORT_BATTERY      = 15;

    int IND_TRIGGER_MODIFICATION = 24;
}
