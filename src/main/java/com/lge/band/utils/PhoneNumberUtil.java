package com.lge.band.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

/**
 * Phone number checks of the app: band numbers are matched on their last digits (min match).
 */
public class PhoneNumberUtil {

    /** True when both numbers end in the same min-match digits, e.g. "+82 10-1234-5678" and "01012345678". */
    public static boolean isOKMinmatching(String number1, String number2) {
        if (TextUtils.isEmpty(number1) || TextUtils.isEmpty(number2)) {
            return false;
        }
        return PhoneNumberUtilsEx.toCallerIDMinMatch(number1)
                .equals(PhoneNumberUtilsEx.toCallerIDMinMatch(number2));
    }

    /** Digits with an optional leading '+', once separators such as spaces and dashes are gone. */
    public static boolean isWellFormedNumber(String number) {
        return !TextUtils.isEmpty(number)
                && PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberUtils.stripSeparators(number));
    }

    /** The same text, marked so that a screen reader reads it digit by digit. */
    public static CharSequence convertNumberForTTS(CharSequence number) {
        return PhoneNumberUtils.createTtsSpannable(number);
    }
}
