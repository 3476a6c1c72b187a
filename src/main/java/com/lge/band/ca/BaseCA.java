/*
 * Base for regional capability profiles. The BaseCA constructor calls the subclass's initialize,
 * which overwrites the protected feature flags, and the getters expose them. The class also
 * supplies default setting rows as ContentValues keyed by mimetype and the list of four effect
 * sound choices. It converts between EffectSoundType names, string resource ids and numeric effect
 * codes. Subclasses adjust behavior by overriding getInitValueOfSetting or the small boolean and
 * resource hooks at the end. Because initialize runs from this constructor, before any subclass
 * constructor body, it should set only inherited fields.
 */
package com.lge.band.ca;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lge.band.BandApplication;
import com.lge.band.R;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.localize.Carrier;
import com.lge.band.utils.BandUtils;

import java.util.ArrayList;
import java.util.Locale;

public abstract class BaseCA {
    protected int mInstructionVersion = 1;
    protected boolean mRelationship = false;
    protected boolean mOclock = false;
    protected boolean mEffectSounds = false;// support effect sound setting
    protected boolean mEffectSoundsGlobal = true;
    protected boolean mAutoConnectCall = true;
    protected boolean mSoundLocaleSetting = true;
    /**
     * These initial values remain whenever a subclass's initialize leaves a flag alone; GlobalCA
     * and KoreaCA never set mTimeZone, so it stays false for them.
     */
    protected boolean mTimeZone = false;
    protected boolean mSmsFeeWarningMessage = false;

    public BaseCA() {
        initialize();
    }

    protected abstract void initialize();

    public int getInstructionVersion() {
        return mInstructionVersion;
    }

    public boolean isSupportRelationshipWithPhone() {
        return mRelationship;
    }

    public boolean isSupportOclock() {
        return mOclock;
    }

    public boolean isSupportEffectSounds() {
        return mEffectSounds;
    }

    public boolean isSupportEffectSoundsGlobal() {
        return mEffectSoundsGlobal;
    }

    public boolean isSupportAutoConnectCall() {
        return mAutoConnectCall;
    }

    public boolean isSupportSoundLocaleSetting() {
        return mSoundLocaleSetting;
    }

    public boolean isSupprotTimeZone() {
        return mTimeZone;
    }

    public boolean needSmsFeeWarningMessageWithPhone() {
        return mSmsFeeWarningMessage;
    }

    /**
     * A new list is built on each call, in the order DEFAULT, EFFECT_ONE, EFFECT_TWO, EFFECT_TIME.
     */
    public ArrayList<EffectSoundItem> initEffectSoundItem() {
        ArrayList<EffectSoundItem> EffectSoundItemList = new ArrayList<EffectSoundItem>();
        EffectSoundItemList.add(new EffectSoundItem(EffectSoundType.DEFAULT,
                R.string.effect_sound_default));
        EffectSoundItemList.add(new EffectSoundItem(EffectSoundType.EFFECT_ONE,
                R.string.effect_sound_one));
        EffectSoundItemList.add(new EffectSoundItem(EffectSoundType.EFFECT_TWO,
                R.string.effect_sound_two));
        EffectSoundItemList.add(new EffectSoundItem(
                EffectSoundType.EFFECT_TIME, R.string.effect_sound_time));
        return EffectSoundItemList;
    }

    /**
     * Fills the caller's values and returns that same object. "number" is put only when insert is
     * true. The contact, request_time and zone mimetypes, and any other mimetype, get only the
     * mimetype entry. mimetype must not be null, because equals is called on it.
     */
    public ContentValues getInitValueOfSetting(Context context, String number,
            String mimetype, boolean insert, int mcc, int mnc,
            ContentValues values) {
        if (insert)
            values.put("number", number);

        values.put("mimetype", mimetype);

        if (mimetype.equals("vnd.lge.cursor.item/setting")) {
            // set default value
            values.put("data1", "0");// Favarite status
            values.put("data2", "0");// Notify to Care Take
                                     // Enabled
            values.put("data3", "1");// SOS Enabled
            values.put("data4", "1");// Ring Enabled
            values.put("data5", "1");// O Clock Enabled
            values.put("data6", "1");// Time Enabled
            values.put("data7", EffectSoundType.DEFAULT
                    .name());// EffectSound type
            values.put("data8", "0");// Medication status
            // KOREA SIM does not need these setting data
            values.putAll(appendAdditinalSettingValues(context, mcc, mnc));
        } else if (mimetype.equals("vnd.lge.cursor.item/time")) {
            // set default value
            values.put("data2", "1000");// ON TIME
            values.put("data3", "1500");// OFF TIME
            values.put("data1", "2");// period(2 2h)
            values.put("data4", "0111110");
        } else if (mimetype.equals("vnd.lge.cursor.item/o_clock")) {
            // set default value
            values.put("data1", "9");// ON
            values.put("data2", "0");// ON
            values.put("data3", "21");// OFF
            values.put("data4", "0");// OFF
            values.put("data5", "1111100");
        } else if (mimetype.equals("vnd.lge.cursor.item/contact")) {
        } else if (mimetype.equals("vnd.lge.cursor.item/request_time")) {
        } else if (mimetype.equals("vnd.lge.cursor.item/zone")) {
        }

        return values;
    }

    /**
     * Returns a new ContentValues. For a non-Korea band it adds data9 "0", plus data10 when the
     * carrier lookup and its default sound locale are both non-null. Locale("en", "US") gives
     * "en_US"; a locale with an empty country gives "en_".
     */
    private static ContentValues appendAdditinalSettingValues(Context context,
            int mcc, int mnc) {
        ContentValues values = new ContentValues();

        if (!BandUtils.isKoreaBand(mcc, mnc)) {
            values.put("data9", "0");

            BandApplication app = ((BandApplication) context
                    .getApplicationContext());
            Carrier carrier = app.getCarrierInfo(Integer.valueOf(mcc),
                    Integer.valueOf(mnc));
            if (carrier != null) {
                Locale locale = carrier.getDefaultSoundLocale();

                if (locale != null) {
                    String localeName = locale.getLanguage() + "_"
                            + locale.getCountry();
                    values.put("data10", localeName);
                }
            }
        }
        return values;
    }

    /**
     * Maps a stored effect type name to its label resource. A null, empty or unrecognized name
     * falls back to the default label.
     */
    public int getEffectSoundSummary(String effecttype) {
        int resString = R.string.effect_sound_default;
        if (!TextUtils.isEmpty(effecttype)) {
            if (effecttype.equals(EffectSoundType.EFFECT_ONE.name())) {
                resString = R.string.effect_sound_one;
            } else if (effecttype.equals(EffectSoundType.EFFECT_TWO.name())) {
                resString = R.string.effect_sound_two;
            } else if (effecttype.equals(EffectSoundType.EFFECT_TIME.name())) {
                resString = R.string.effect_sound_time;
            }
        }
        return resString;
    }

    /**
     * Reverse of getEffectSoundSummary by resource id; any id not listed yields DEFAULT.
     */
    public EffectSoundType getEffectSoundType(int resId) {
        EffectSoundType effect = EffectSoundType.DEFAULT;
        switch (resId) {
        case R.string.effect_sound_one:
            effect = EffectSoundType.EFFECT_ONE;
            break;
        case R.string.effect_sound_two:
            effect = EffectSoundType.EFFECT_TWO;
            break;
        case R.string.effect_sound_time:
            effect = EffectSoundType.EFFECT_TIME;
            break;
        case R.string.effect_sound_default:
            effect = EffectSoundType.DEFAULT;
            break;
        default:
            break;
        }
        return effect;

    }

    /**
     * Maps numeric codes 0 to 3 to labels and any other code to the default label. The cast keeps
     * only the low 32 bits, so 4294967297 (2^32 + 1) is treated as 1.
     */
    public int getEffectSoundTypeStringResId(long effectCode) {
        int resId;

        switch ((int) effectCode) {
        case 0:
            resId = R.string.effect_sound_default;
            break;
        case 1:
            resId = R.string.effect_sound_one;
            break;
        case 2:
            resId = R.string.effect_sound_two;
            break;
        case 3:
            resId = R.string.effect_sound_time;
            break;
        default:
            resId = R.string.effect_sound_default;
            break;
        }

        return resId;
    }

    /**
     * True only for EFFECT_TIME; null and every other type give false.
     */
    public boolean isTimeAlertType(EffectSoundType type) {
        boolean rst = false;
        if (type == EffectSoundType.EFFECT_TIME) {
            rst = true;
        }

        return rst;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void sendExceptionRequest1(Context context, String number) {
    }

    /**
     * The hooks below default to false or the common network text. KoreaCA overrides the two
     * effect sound hooks, HongkongCA overrides isShowGmtSummary and ItalyCAwind overrides
     * getNetworkDesc.
     */
    public boolean isMoveToEffectSoundSettingActivity() {
        return false;
    }

    public boolean isShowEffectSoundSummary() {
        return false;
    }

    public boolean isShowGmtSummary() {
        return false;
    }

    public int getNetworkDesc() {
        return R.string.introduce_network_use_desc;
    }
}
