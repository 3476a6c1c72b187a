package com.lge.band.utils;

import android.telephony.PhoneNumberUtils;

/**
 * Number forms that the band database keys phone_lookup rows on.
 */
public class PhoneNumberUtilsEx {

    /** The last digits of the number that identify a band; every lookup compares these. */
    public static String toCallerIDMinMatch(String number) {
        return PhoneNumberUtils.toCallerIDMinMatch(number);
    }

    /** The number in E.164 form for the given country, or null when it can't be formatted. */
    public static String formatNumberToE164(String number, String countryIso) {
        return PhoneNumberUtils.formatNumberToE164(number, countryIso);
    }
}
