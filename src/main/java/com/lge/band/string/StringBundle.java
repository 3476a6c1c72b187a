/*
 * Reads and keeps the text of a given set of string resource ids for each locale in a fixed list,
 * so callers can get a string in a locale other than the app's current one. The constructor builds
 * a separate Resources object over the app's assets, switches its locale once per list entry, and
 * stores each id's text in a SparseArray held in a map keyed by locale. Lookups either take an
 * explicit locale, which must equal a map key, or use normalize(Locale.getDefault()). normalize
 * prefers an exact match from TRANSLATED_LOCALES, then the first same-language entry in
 * REPRESENTATIVE_LOCALES, then Locale.US. A missing locale or id throws
 * Resources.NotFoundException.
 */
package com.lge.band.string;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StringBundle {
    private static final String TAG = "StringBundle";

    /**
     * Each entry becomes a key of mMapLocaleString, and normalize checks these entries for exact
     * matches. zh_TW and zh_HK each appear twice; the second pass replaces the first map entry
     * with the same texts, so the map holds one entry for each.
     */
    private static final Locale[] TRANSLATED_LOCALES = {

            new Locale("ko", "KR"),
            new Locale("en", "US"),
            new Locale("fr", "CA"),
            new Locale("am", "ET"),
            new Locale("sw", "TZ"),
            new Locale("my", "MM"),
            new Locale("in", "ID"),
            new Locale("ja", "JP"),
            new Locale("km", "KH"),
            new Locale("ms", "MY"),
            new Locale("th", "TH"),
            new Locale("vi", "VN"),
            new Locale("zh", "HK"),
            new Locale("zh", "CN"),
            new Locale("zh", "TW"),

            new Locale("et", "EE"),
            new Locale("kk", "KZ"),
            new Locale("lv", "LV"),
            new Locale("lt", "LT"),
            new Locale("ro", "MD"),
            new Locale("ru", "RU"),
            new Locale("uk", "UA"),
            new Locale("uz", "UZ"),

            new Locale("en", "AU"),
            new Locale("en", "CA"),
            new Locale("en", "GB"),
            new Locale("en", "IE"),
            new Locale("en", "NZ"),
            new Locale("en", "ZA"),

            new Locale("eu", "ES"),
            new Locale("bs", "BA"),
            new Locale("bg", "BG"),
            new Locale("ca", "ES"),
            new Locale("hr", "HR"),
            new Locale("cs", "CZ"),
            new Locale("da", "DK"),
            new Locale("nl", "NL"),
            new Locale("fi", "FI"),
            new Locale("fr", "FR"),
            new Locale("gl", "ES"),
            new Locale("de", "DE"),
            new Locale("el", "GR"),
            new Locale("hu", "HU"),
            new Locale("is", "IS"),
            new Locale("it", "IT"),
            new Locale("mk", "MK"),
            new Locale("nb", "NO"),
            new Locale("pl", "PL"),
            new Locale("pt", "PT"),
            new Locale("ro", "RO"),
            new Locale("sr", "RS"),
            new Locale("sk", "SK"),
            new Locale("sl", "SI"),
            new Locale("es", "ES"),
            new Locale("sv", "SE"),
            new Locale("tr", "TR"),

            new Locale("hi", "IN"),
            new Locale("pt", "BR"),
            new Locale("es"),
            new Locale("es", "MX"),
            new Locale("es", "US"),

            new Locale("ar", "EG"),
            new Locale("fa", "IR"),
            new Locale("iw", "IL"),
            new Locale("ku", "IQ"),

            new Locale("as", "IN"), // Assamese
            new Locale("bn", "IN"), // Bengali
            new Locale("gu", "IN"), // Gujarati
            new Locale("kn", "IN"), // Kannada
            new Locale("ml", "IN"), // Malayalam
            new Locale("mr", "IN"), // Marathi
            new Locale("or", "IN"), // Oriya
            new Locale("pa", "IN"), // Punjabi
            new Locale("ta", "IN"), // Tamil
            new Locale("te", "IN"), // Telugu

            new Locale("ne", "NP"),
            new Locale("si", "LK"),
            new Locale("ur", "IN"),

            new Locale("hy", "AM"),
            new Locale("az", "AZ"),
            new Locale("ka", "GE"),

            new Locale("zh", "TW"),
            new Locale("zh", "HK") };

    /**
     * Locales used when only the language of the requested locale matches.
     */
    private static final Locale[] REPRESENTATIVE_LOCALES = {
            new Locale("ko", "KR"),
            new Locale("en", "US"),
            new Locale("am", "ET"),
            new Locale("sw", "TZ"),
            new Locale("my", "MM"),
            new Locale("in", "ID"),
            new Locale("ja", "JP"),
            new Locale("km", "KH"),
            new Locale("ms", "MY"),
            new Locale("th", "TH"),
            new Locale("vi", "VN"),
            new Locale("zh", "CN"),

            new Locale("et", "EE"),
            new Locale("kk", "KZ"),
            new Locale("lv", "LV"),
            new Locale("lt", "LT"),
            new Locale("ru", "RU"),
            new Locale("uk", "UA"),
            new Locale("uz", "UZ"),

            new Locale("eu", "ES"),
            new Locale("bs", "BA"),
            new Locale("bg", "BG"),
            new Locale("ca", "ES"),
            new Locale("hr", "HR"),
            new Locale("cs", "CZ"),
            new Locale("da", "DK"),
            new Locale("nl", "NL"),
            new Locale("fi", "FI"),
            new Locale("fr", "FR"),
            new Locale("gl", "ES"),
            new Locale("de", "DE"),
            new Locale("el", "GR"),
            new Locale("hu", "HU"),
            new Locale("is", "IS"),
            new Locale("it", "IT"),
            new Locale("mk", "MK"),
            new Locale("nb", "NO"),
            new Locale("pl", "PL"),
            new Locale("pt", "PT"),
            new Locale("ro", "RO"),
            new Locale("sr", "RS"),
            new Locale("sk", "SK"),
            new Locale("sl", "SI"),

            new Locale("sv", "SE"),
            new Locale("tr", "TR"),

            new Locale("hi", "IN"),
            new Locale("es"),

            new Locale("ar", "EG"),
            new Locale("fa", "IR"),
            new Locale("iw", "IL"),
            new Locale("ku", "IQ"),

            new Locale("as", "IN"), // Assamese
            new Locale("bn", "IN"), // Bengali
            new Locale("gu", "IN"), // Gujarati
            new Locale("kn", "IN"), // Kannada
            new Locale("ml", "IN"), // Malayalam
            new Locale("mr", "IN"), // Marathi
            new Locale("or", "IN"), // Oriya
            new Locale("pa", "IN"), // Punjabi
            new Locale("ta", "IN"), // Tamil
            new Locale("te", "IN"), // Telugu

            new Locale("ne", "NP"),
            new Locale("si", "LK"),
            new Locale("ur", "IN"),

            new Locale("hy", "AM"),
            new Locale("az", "AZ"),
            new Locale("ka", "GE"),

            new Locale("zh", "TW"),
            new Locale("zh", "HK") };

    /**
     * Filled once by the constructor, with one SparseArray of resource id to text for each
     * distinct translated locale, and only read afterwards.
     */
    private Map<Locale, SparseArray<CharSequence>> mMapLocaleString;

    private Context mContext;

    /**
     * The set of ids is read only here; later lookups for any id outside it throw
     * NotFoundException.
     */
    public StringBundle(Context context, Set<Integer> resIds) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (resIds == null) {
            throw new IllegalArgumentException("resIds is null");
        }

        mContext = context;
        mMapLocaleString = new HashMap<Locale, SparseArray<CharSequence>>();

        createLocaleMap(resIds);
    }

    private void createLocaleMap(Set<Integer> resIds) {
        Resources currentResources = mContext.getResources();
        AssetManager assets = currentResources.getAssets();
        DisplayMetrics metrics = currentResources.getDisplayMetrics();

        // Copies the configuration so that changing the locale below affects only the private
        // Resources object and not the app's own configuration.
        Configuration config = new Configuration(currentResources.getConfiguration());
        Resources localeResources = new Resources(assets, metrics, config);

        Log.d(TAG, "SYSTEM LOCALES : " + Arrays.asList(Resources.getSystem().getAssets().getLocales()));
        Log.d(TAG, "AVAILABLE LOCALES : " + Arrays.asList(Locale.getAvailableLocales()));

        for (Locale locale : TRANSLATED_LOCALES) {
            // After the locale is switched, getText returns the text for that locale. For an id
            // with no translation, standard Android resource lookup falls back to the default
            // resources.
            config.locale = locale;
            localeResources.updateConfiguration(config, metrics);

            SparseArray<CharSequence> arrayString = new SparseArray<CharSequence>();
            for (Integer resId : resIds) {
                // Keys come in the Set's iteration order; SparseArray.append also accepts keys
                // that are not in ascending order.
                arrayString.append(resId, localeResources.getText(resId));
            }
            mMapLocaleString.put(locale, arrayString);
        }

        {
            Resources localeResourcesDefault = new Resources(assets, metrics, currentResources.getConfiguration());
            // Shows which map key the no-locale getString overloads will use on this device.
            Log.d(TAG, "DEFAULT LOCALE : " + Locale.getDefault() + " NORMALIZED LOCALE : " + normalize(Locale.getDefault()));
        }

        // With false, only the locale names and the count are logged; true also logs every stored
        // string.
        verify(false);
    }

    /**
     * Logs each locale key, and with detail also logs every id with its text length and content.
     */
    private void verify(boolean detail) {
        for (Locale locale : mMapLocaleString.keySet()) {
            Log.d(TAG, "SUPPORTED LOCALE : " + "Language=" + locale.getDisplayLanguage() + "(" + locale.getLanguage() + ") " + "Country="
                    + locale.getDisplayCountry() + "(" + locale.getCountry() + ")");
            if (detail) {
                SparseArray<CharSequence> array = mMapLocaleString.get(locale);
                for (int i = 0; i < array.size(); i++) {
                    int resID = array.keyAt(i);
                    CharSequence text = array.get(resID);
                    Log.d(TAG, " RES_ID=" + resID + " LENGTH=" + text.length() + " STRING=" + text);
                }
            }
        }
        Log.d(TAG, "NUMBER OF SUPPORTED LOCALES : " + mMapLocaleString.keySet().size());
    }

    /**
     * The locale is not normalized, so it must equal a key exactly: en_GB is found, but a plain
     * Locale("en") throws.
     */
    public String getString(Locale locale, int resId, Object... formatArgs) {
        SparseArray<CharSequence> arrayString = mMapLocaleString.get(locale);
        if (arrayString == null) {
            throw new Resources.NotFoundException("Not found " + locale);
        }
        CharSequence text = arrayString.get(resId);
        // A missing id leaves string null and throws below. String.format uses the default format
        // locale, and a mismatched argument list raises IllegalFormatException.
        String string = text == null ? null : String.format(text.toString(), formatArgs);
        if (string == null) {
            throw new Resources.NotFoundException("Not found " + resId);
        }
        return string;
    }

    /**
     * Same lookup as the formatting overload, but returns the text as stored with no
     * String.format, so '%' characters stay as they are.
     */
    public String getString(Locale locale, int resId) {
        SparseArray<CharSequence> arrayString = mMapLocaleString.get(locale);
        if (arrayString == null) {
            throw new Resources.NotFoundException("Not found " + locale);
        }
        CharSequence text = arrayString.get(resId);
        String string = text == null ? null : text.toString();
        if (string == null) {
            throw new Resources.NotFoundException("Not found " + resId);
        }
        return string;
    }

    public String getString(int resId, Object... formatArgs) {
        // normalize returns only entries from the two lists or Locale.US, and with the lists as
        // shown all of these are map keys.
        SparseArray<CharSequence> arrayString = mMapLocaleString.get(normalize(Locale.getDefault()));
        if (arrayString == null) {
            throw new Resources.NotFoundException("Not found " + normalize(Locale.getDefault()));
        }
        CharSequence text = arrayString.get(resId);
        String string = text == null ? null : String.format(text.toString(), formatArgs);
        if (string == null) {
            throw new Resources.NotFoundException("Not found " + resId);
        }
        return string;
    }

    /**
     * Returns the default locale's unformatted text and throws on an unknown id.
     */
    public String getString(int resId) {
        SparseArray<CharSequence> arrayString = mMapLocaleString.get(normalize(Locale.getDefault()));
        if (arrayString == null) {
            throw new Resources.NotFoundException("Not found " + normalize(Locale.getDefault()));
        }
        CharSequence text = arrayString.get(resId);
        String string = text == null ? null : text.toString();
        if (string == null) {
            throw new Resources.NotFoundException("Not found " + resId);
        }
        return string;
    }

    /**
     * A null argument throws NullPointerException at getLanguage. Examples: fr_CA matches an entry
     * exactly and is returned unchanged; de_AT has no exact match and maps to de_DE by language; a
     * language found in neither list returns en_US.
     */
    public static Locale normalize(Locale localeApp) {
        Locale derived = null;

        {
            for (Locale locale : REPRESENTATIVE_LOCALES) {
                if (locale.getLanguage().equals(localeApp.getLanguage())) {
                    derived = locale;
                    break;
                }
            }
        }

        {
            // This runs even after a language match, so an exact match replaces the representative
            // choice. For example, zh_TW would otherwise become zh_CN. Comparison is by toString,
            // so a locale that carries a variant never matches exactly.
            for (Locale locale : TRANSLATED_LOCALES) {
                if (locale.toString().equals(localeApp.toString())) {
                    derived = locale;
                    break;
                }
            }
        }

        if (derived == null) {
            return Locale.US;
        }

        return derived;
    }

}
