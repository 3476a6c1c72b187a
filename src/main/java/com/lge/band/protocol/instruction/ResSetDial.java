/*
 * Represents the band's acknowledgement of a dial setting. The outgoing form has value and fail
 * zeroed, and parsing accepts any command whose header matches the opcode. pack emits a fixed
 * setting-group text, and none of the callbacks does any work.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;

import java.util.Locale;

public class ResSetDial extends Instruction {

    private static final String TAG = "ResSetDial";

    private static final long OPCODE = OpCode.RES_SET_DIAL;

    public ResSetDial(int version, int index,
            GuardianType guardianType,
            Locale localeType) {
        setVersion(version);
        setIdx(index);
        setOpCode(OPCODE);

        // Both value and fail are 0, meaning the acknowledgement carries no data and no failure.
        setValue(0L);
        setFail(0L);

        setAuthorityType(guardianType);
        setLocaleType(localeType);
    }

    public ResSetDial(Context context, String content) {
        parse(context, content);
    }

    @Override
    public String toString() {
        return toStringInfo(TAG, null, null);
    }

    /**
     * Returns true once parseHeader yields a header for OPCODE; nothing after the header is
     * examined.
     */
    public boolean parse(Context context, String command) {
        Header header = parseHeader(context, command, OPCODE);
        if (header == null)
            return false;

        return true;
    }

    public String pack(Context context, String number) {
        return packContents(context, number, R.string.tag_group,
                R.string.group_setting,
                R.string.res_set_dial);
    }

    public void onReceived(Context context, String number, long sent, String command) {
    }

    public void onSend(Context context, String number, boolean success) {
    }

    public void onWaiting(Context context, String number, boolean sendFail, long wait) {
    }

    public void onUpdate(Context context, String number, boolean success, long sent, String content, Object object) {
    }
}
