package com.lge.band.utils;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.EditText;

/**
 * Formats a number field as the user types, after the conventions of the phone's country.
 */
public class PhoneNumberFormatter {
    public static void setPhoneNumberFormattingTextWatcher(Context context, EditText editText) {
        String countryIso = new CountryMonitor(context).getCountryIso();
        editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher(countryIso));
    }
}
