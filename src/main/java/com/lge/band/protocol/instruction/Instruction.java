package com.lge.band.protocol.instruction;

import android.content.Context;
import android.text.TextUtils;

import com.lge.band.BandApplication;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.LanguageType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.localize.Carrier;
import com.lge.band.string.StringBundle;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of every request, response and indication. mInstruction is the 36-bit instruction word:
 * bits 32-35 version, 26-31 index, 20-25 opcode, 10-19 the value field that each subclass lays
 * out, bit 9 fail, bits 7-8 authority (GuardianType ordinal), bits 0-6 locale (LanguageType
 * ordinal). An SMS reads "ident:category[key] token1 token2 ... text", where the key is the word
 * in six Base64 characters, big-endian; the key is also the cipher key of the tokens.
 */
public abstract class Instruction implements Packable, Parsable, Observable {
    private static final String BASE64 =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private static final Pattern HEADER =
            Pattern.compile("^([^\\s:\\[]*):([^\\s\\[]*)\\[([A-Za-z0-9+/]{6})\\]");

    private static final int SHIFT_VERSION = 32;
    private static final int SHIFT_IDX = 26;
    private static final int SHIFT_OPCODE = 20;
    private static final int SHIFT_VALUE = 10;
    private static final int SHIFT_FAIL = 9;
    private static final int SHIFT_AUTHORITY = 7;
    private static final long MASK_VERSION = 0xFL << SHIFT_VERSION;
    private static final long MASK_IDX = 0x3FL << SHIFT_IDX;
    private static final long MASK_OPCODE = 0x3FL << SHIFT_OPCODE;
    private static final long MASK_VALUE = 0x3FFL << SHIFT_VALUE;
    private static final long MASK_FAIL = 1L << SHIFT_FAIL;
    private static final long MASK_AUTHORITY = 3L << SHIFT_AUTHORITY;
    private static final long MASK_LOCALE = 0x7FL;

    protected long mInstruction;
    /** Version of the last instruction built or parsed; the o'clock text form depends on it. */
    protected static int sVersion = 1;
    /** MCC and MNC of the band last resolved by resolveLocale. */
    protected static int sMcc, sMnc;

    private Locale mLocale;
    private Object mExtra;

    private void setField(long mask, int shift, long value) {
        if ((value << shift & ~mask) != 0)
            throw new IllegalArgumentException("value " + value + " at " + shift);
        mInstruction = (mInstruction & ~mask) | (value << shift);
    }

    public void setVersion(int version) {
        setField(MASK_VERSION, SHIFT_VERSION, version);
        sVersion = version;
    }

    public void setIdx(int idx) {
        setField(MASK_IDX, SHIFT_IDX, idx);
    }

    public long getIdx() {
        return (mInstruction & MASK_IDX) >> SHIFT_IDX;
    }

    public void setOpCode(long opcode) {
        setField(MASK_OPCODE, SHIFT_OPCODE, opcode);
    }

    public long getOpCode() {
        return (mInstruction & MASK_OPCODE) >> SHIFT_OPCODE;
    }

    public void setValue(long value) {
        setField(MASK_VALUE, SHIFT_VALUE, value);
    }

    public void setFail(long fail) {
        setField(MASK_FAIL, SHIFT_FAIL, fail);
    }

    public long getFail() {
        return (mInstruction & MASK_FAIL) >> SHIFT_FAIL;
    }

    public boolean isFail() {
        return getFail() == 1L;
    }

    public void setAuthorityType(GuardianType type) {
        setField(MASK_AUTHORITY, SHIFT_AUTHORITY, type.ordinal());
    }

    public void setLocaleType(Locale locale) {
        mLocale = locale;
        mInstruction = (mInstruction & ~MASK_LOCALE) | convertLanguageType(locale).ordinal();
    }

    /** The locale given to setLocaleType, else the one in the word. */
    public Locale getLocaleType() {
        int language = (int) (mInstruction & MASK_LOCALE);
        if (mLocale != null || language >= LanguageType.values().length)
            return mLocale != null ? mLocale : Locale.US;
        return convertLocaleType(LanguageType.values()[language]);
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    public Object getExtra() {
        return mExtra;
    }

    public LanguageType convertLanguageType(Locale locale) {
        LanguageType ret = LanguageType.EN_US;
        for (LanguageType type : LanguageType.values()) {
            Locale l = convertLocaleType(type);
            if (l.equals(locale))
                return type;
            if (ret == LanguageType.EN_US && l.getLanguage().equals(locale.getLanguage()))
                ret = type;
        }
        return ret;
    }

    public Locale convertLocaleType(LanguageType type) {
        String name = type.toString();
        return new Locale(name.substring(0, 2), name.substring(3));
    }

    public String encodeBase64(long instruction) {
        StringBuilder key = new StringBuilder();
        for (int shift = 30; shift >= 0; shift -= 6)
            key.append(BASE64.charAt((int) (instruction >> shift) & 0x3F));
        return key.toString();
    }

    private static long decodeBase64(String key) {
        long instruction = 0;
        for (int i = 0; i < key.length(); i++)
            instruction = (instruction << 6) | BASE64.indexOf(key.charAt(i));
        return instruction;
    }

    private static Header readHeader(String body) {
        if (body == null)
            return null;
        Matcher m = HEADER.matcher(body);
        if (!m.find())
            return null;
        Header header = new Header();
        header.mIdentifier = m.group(1);
        header.mCategory = m.group(2);
        header.mKey = m.group(3);
        header.mInstruction = decodeBase64(header.mKey);
        return header;
    }

    /** Loads the word of body when its opcode is expectedOpcode; null otherwise. */
    protected Header parseHeader(Context context, String body, long expectedOpcode) {
        Header header = readHeader(body);
        if (header == null || ((header.mInstruction & MASK_OPCODE) >> SHIFT_OPCODE) != expectedOpcode)
            return null;
        mInstruction = header.mInstruction;
        sVersion = (int) ((mInstruction & MASK_VERSION) >> SHIFT_VERSION);
        return header;
    }

    /** The opcode of an SMS, 0 when the text is no instruction. */
    public static long decodeOpcode(Context context, String body) {
        Header header = readHeader(body);
        return header == null ? 0L : (header.mInstruction & MASK_OPCODE) >> SHIFT_OPCODE;
    }

    /** The header (tag filled with the group and the key) and the description filled with args. */
    protected String packContents(Context context, String number, int tagRes, int groupRes,
            int descRes, Object... args) {
        StringBundle bundle = ((BandApplication) context.getApplicationContext()).getStringBundle();
        Locale locale = StringBundle.normalize(getLocaleType());
        String tag = bundle.getString(locale, tagRes, bundle.getString(locale, groupRes),
                encodeBase64(mInstruction));
        return tag + " " + bundle.getString(locale, descRes, args);
    }

    protected String toStringInfo(String tag, String fields, String extra) {
        StringBuilder info = new StringBuilder(tag).append(" [").append(encodeBase64(mInstruction))
                .append("] VERSION = ").append((mInstruction & MASK_VERSION) >> SHIFT_VERSION)
                .append(" IDX = ").append(getIdx()).append(" OPCODE = ").append(getOpCode())
                .append(" FAIL = ").append(getFail())
                .append(" AUTHORITY = ").append((mInstruction & MASK_AUTHORITY) >> SHIFT_AUTHORITY)
                .append(" LOCALE = ").append(getLocaleType());
        if (fields != null)
            info.append(" ").append(fields);
        if (extra != null)
            info.append(" ").append(extra);
        return info.toString();
    }

    /** This phone's rank with the band, UNKNOWN before registration. */
    public static GuardianType getAuthorityType(Context context, String number) {
        String rank = DatabaseHelper.getRank(context, number);
        return TextUtils.isEmpty(rank) ? GuardianType.UNKNOWN : GuardianType.valueOf(rank);
    }

    /**
     * The language of the texts sent to a band: this phone's, when the band's carrier offers it,
     * else the carrier's first. Also keeps the band's MCC and MNC for the carrier options.
     */
    public static Locale resolveLocale(Context context, String number, boolean normalize) {
        Locale locale = Locale.getDefault();
        Integer[] mccMnc = DatabaseHelper.getMCCMNC(context, number);
        if (mccMnc[0] != null) {
            sMcc = mccMnc[0];
            sMnc = mccMnc[1];
            Carrier carrier = ((BandApplication) context.getApplicationContext())
                    .getCarrierInfo(mccMnc[0], mccMnc[1]);
            if (carrier != null && !carrier.getLocales().isEmpty()
                    && !carrier.getLocales().contains(locale))
                locale = carrier.getLocales().get(0);
        }
        return normalize ? StringBundle.normalize(locale) : locale;
    }
}
