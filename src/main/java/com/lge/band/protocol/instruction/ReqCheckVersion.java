/*
 * Builds or parses the version-check request, which carries only the common header fields and no
 * payload. One constructor fills the header for sending, and pack turns it into text. The other
 * constructor runs parse on a received message. Every callback does nothing.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;

import java.util.Locale;

public class ReqCheckVersion extends Instruction {
    private static final long OPCODE = OpCode.REQ_CHECK_VERSION;
    @SuppressWarnings({ "hiding", "unused" })
    private static final String TAG = "ReqCheckVersion";

    public ReqCheckVersion(int version, int idx, GuardianType guardian, Locale locale) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        // Sets the value and fail fields to 0 in the packed word.
        setValue(0);
        setFail(0);
        setAuthorityType(guardian);
        setLocaleType(locale);
    }

    public ReqCheckVersion(Context context, String message) {
        // The boolean from parse is discarded, so a malformed message still yields an object with
        // no sign of failure.
        parse(context, message);
    }

    @Override
    public String toString() {
        return toStringInfo(TAG, null, null);
    }

    @Override
    public boolean parse(Context context, String message) {
        Header header = parseHeader(context, message, OPCODE);
        boolean ret = true;

        // Success depends only on parsing a header for OPCODE, since there is nothing else to
        // read.
        if (header == null)
            ret = false;

        return ret;
    }

    @Override
    public String pack(Context context, String phoneNumber) {
        return packContents(context, phoneNumber, R.string.tag_group, R.string.group_register,
                R.string.req_check_version);
    }

    @Override
    public void onReceived(Context context, String phoneNumber, long date, String message) {
    }

    @Override
    public void onSend(Context context, String phoneNumber, boolean result) {
    }

    @Override
    public void onUpdate(Context context, String phoneNumber, boolean result, long date,
            String message, Object extra) {
    }

    @Override
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait) {
    }
}
