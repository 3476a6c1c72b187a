/*
 * Represents the response to a version check. The constructor sets value and fail to 0, and pack
 * sends the fixed res_check_version text in the register group. parse succeeds whenever
 * parseHeader returns a header for this opcode. Every callback is empty, so sending, updating and
 * waiting cause no side effects.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;

import java.util.Locale;

public class ResCheckVersion extends Instruction {

    private static final String TAG = ResCheckVersion.class.getSimpleName();
    private static final long OPCODE = OpCode.RES_CHECK_VERSION;

    public ResCheckVersion(int version, int idx, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setValue(0L);
        setFail(0L);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    /**
     * Rebuilds the response from a received string; the parse result is dropped.
     */
    public ResCheckVersion(Context context, String str) {
        parse(context, str);
    }

    @Override
    public String toString() {
        // No detail beyond the common fields is passed to toStringInfo.
        return toStringInfo(TAG, null, null);
    }

    @Override
    public boolean parse(Context context, String str) {
        Header header = parseHeader(context, str, OPCODE);
        if (header != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String pack(Context context, String number) {
        return packContents(context, number, R.string.tag_group, R.string.group_register,
                R.string.res_check_version);
    }

    @Override
    public void onReceived(Context context, String number, long sendDate, String contents) {
    }

    @Override
    public void onSend(Context context, String number, boolean isSuccess) {
    }

    @Override
    public void onUpdate(Context context, String number, boolean isSuccess, long sendDate,
            String contents,
            Object userData) {
    }

    @Override
    public void onWaiting(Context context, String number, boolean waitFailed, long waitTime) {

    }
}
