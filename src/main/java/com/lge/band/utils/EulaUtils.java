/*
 * Builds asset URLs for the terms-of-use and privacy-policy HTML pages, chosen by a Korea flag,
 * the mobile country code and the device's default locale. A lazily created singleton holds a map
 * from language codes to upper-case subfolder names; the EU paths insert that subfolder, and an
 * unmapped locale falls back to the EU folder root. Korea paths pick a Korean or English file by
 * language alone.
 */
package com.lge.band.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class EulaUtils {

    public static final String ASSET_FILE_PATH = "file:///android_asset/";

    /**
     * Codes used both as map keys and, upper-cased with a trailing slash, as asset subfolder
     * names.
     */
    private String[] mLanguagePack = {
        "bg", "bs", "ca", "cs", "da", "de", "el", "en_US", "es", "et", "eu", "fi", "fr", "gl",
        "hr", "hu", "it", "ko", "lv", "lt", "mk", "nb", "nl", "pl", "pt", "ro", "sk", "sl",
        "sr", "sv", "tr", "zh_TW", "zh_HK"
    };

    private HashMap<String, String> mLanguageMap;
    private static EulaUtils sSingleton;

    private EulaUtils() {
        createEuMap();
    }

    /**
     * Created on first call and reused afterwards; there is no synchronization around the null
     * check.
     */
    public static EulaUtils getInstance() {
        if (sSingleton == null) {
            sSingleton = new EulaUtils();
        }
        return sSingleton;
    }

    private void createEuMap() {
        mLanguageMap = new HashMap<String, String>();
        mLanguageMap.clear();

        // Maps each code to its upper-cased form plus "/", e.g. "de" to "DE/" and "en_US" to
        // "EN_US/".
        for (int i = 0; i < mLanguagePack.length; i++) {
            mLanguageMap.put(mLanguagePack[i], mLanguagePack[i].toUpperCase() + "/");
        }
    }

    public String getTermsOfUseHtmlFilePath(int mcc, boolean isKorea) {
        String result;
        StringBuilder sb = new StringBuilder(ASSET_FILE_PATH);
        final String language = Locale.getDefault().getLanguage();
        // The Korea branch ignores mcc; only a default language of "ko" selects the Korean file.
        if (isKorea) {
            if (Locale.KOREA.getLanguage().equals(language)) {
                sb.append("kizon_eula_kr.html");
            } else {
                sb.append("kizon_eula_en.htm");
            }
            result = sb.toString();
            return result;
        }
        // Only mcc 262 has its own folder; every other value, including unknown ones, takes the EU
        // path.
        switch (mcc) {
            case 262: //Germany
                sb.append("DE/");
                if (Locale.GERMAN.getLanguage().equals(language)) {
                    sb.append("KizON_ToU_Germany_de.html");
                } else {
                    sb.append("KizON_ToU_Germany_en.html");
                }
                result = sb.toString();
                break;
            default:
                sb.append("EU/");
                sb.append(getAppendLanguageFromLanguageMap(language));
                sb.append("KizON_ToU_EU.html");
                result = sb.toString();
                break;
        }
        return result;
    }

    public String getPrivacyPolicyHtmlFilePath(boolean isKorea) {
        String result;
        StringBuilder sb = new StringBuilder(ASSET_FILE_PATH);
        final String language = Locale.getDefault().getLanguage();

        if (isKorea) {
            if (Locale.KOREA.getLanguage().equals(language)) {
                sb.append("kizon_confirmation_of_use_kr.html");
            } else {
                sb.append("kizon_confirmation_of_use_en.htm");
            }
            result = sb.toString();
        } else {
            // Same language subfolder rule as the terms-of-use EU path.
            sb.append("EU/");
            sb.append(getAppendLanguageFromLanguageMap(language));
            sb.append("KizON_PP_EU.html");
            result = sb.toString();
        }

        return result;
    }

    /**
     * Returns the subfolder for the default locale or "" when there is none; the country is read
     * from the locale directly, not from the argument.
     */
    private String getAppendLanguageFromLanguageMap(final String language) {
        String country = Locale.getDefault().getCountry();

        String appendLanguage = "";

        // English resolves only for country US to "EN_US/"; any other English country, e.g. en_GB,
        // yields "" and the file is taken from the EU root.
        if (Locale.ENGLISH.getLanguage().equals(language)) {
            if (country.equalsIgnoreCase(Locale.US.getCountry())) {
                appendLanguage = mLanguageMap.get("en_US");
            }
        } else if (Locale.TAIWAN.getLanguage().equals(language)) {
            if (country.equalsIgnoreCase(Locale.TAIWAN.getCountry())) {
                appendLanguage = mLanguageMap.get("zh_TW");
            } else if (country.equalsIgnoreCase(new Locale("zh", "HK").getCountry())) {
                appendLanguage = mLanguageMap.get("zh_HK");
            }
        } else {
            // A language absent from the map gives null here, which the empty check below turns
            // into "".
            appendLanguage = mLanguageMap.get(language);
        }

        if (TextUtils.isEmpty(appendLanguage)) {
            appendLanguage = "";
        }

        return appendLanguage;
    }
}
