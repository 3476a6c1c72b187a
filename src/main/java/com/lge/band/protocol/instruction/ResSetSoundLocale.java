/*
 * Builds and recognises the band's acknowledgement of a sound-locale setting, a response that
 * carries only header fields. The value constructor sets those fields and zeroes value and fail,
 * while the text constructor only checks the header against OPCODE. pack always produces the
 * res_set_sound_locale reply in the settings group, and because every callback is empty, receiving
 * the response triggers no database or broadcast work here.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;

import java.util.Locale;

public class ResSetSoundLocale extends Instruction {

    private static final String TAG = "ResSetSoundLocale";

    private static final long OPCODE = OpCode.RES_SET_SOUND_LOCALE;

    public ResSetSoundLocale(int version, int idx, GuardianType authorType, Locale localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        // Value and fail hold no data for this response, so both are written as zero.
        setValue(0);
        setFail(0);
        setAuthorityType(authorType);
        setLocaleType(localeType);
    }

    public ResSetSoundLocale(Context context, String contents) {
        parse(context, contents);
    }

    @Override
    public String toString() {
        return toStringInfo(TAG, null, null);
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = parseHeader(context, contents, OPCODE);
        return header == null ? false : true;
    }

    @Override
    public String pack(Context context, String phoneNumber) {
        return packContents(context, phoneNumber, R.string.tag_group, R.string
                .group_setting, R.string.res_set_sound_locale);
    }

    @Override
    public void onReceived(Context context, String phoneNumber, long date, String message) {
    }

    @Override
    public void onUpdate(Context context, String phoneNumber, boolean result, long date, String message,
                         Object extra) {
    }

    @Override
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait) {
    }

    @Override
    public void onSend(Context context, String phoneNumber, boolean isSuccess) {
    }

}
