/*
 * Builds, parses and acts on the band's answer to a set-password request. An instance is made
 * either from field values, which the setters write into mInstruction, or from received text,
 * which parse checks against this opcode through parseHeader. pack turns the fail type into one of
 * three reply strings in the settings group. onUpdate turns the same fail type into a database
 * update of the changed flag and a broadcast intent. setChanged touches only bit 12, so it cannot
 * disturb fields written before it by the other setters.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.db.DatabaseHelper;

import java.util.Locale;

/**
 * Response to the set-password instruction (opcode 0x11). Besides the fail type kept by the parent
 * class, it carries a one-bit "password changed" flag in bit 12 of mInstruction, above the
 * ERROR field in bits 10 and 11.
 */
public class ResSetPassword extends InstructionPasswordFail {

    private static final String TAG = "ResSetPassword";

    private static final long OPCODE = OpCode.RES_SET_PASSWORD;

    /**
     * Bit 12, one digit wide. For example, an mInstruction of 0x00001000 gives getChanged() == 1.
     */
    protected static final long MASK_CHANGE = 0x00001000;
    protected static final int SHIFT_CHANGE = 12;
    protected static final int DIGITS_CHANGE = 1;

    /**
     * Builds the response from values rather than text; the opcode is always OPCODE, and
     * passwordChanged lands in bit 12 through setPasswordChanged.
     */
    public ResSetPassword(int version, int idx, PasswordFailType
            failType, boolean passwordChanged, GuardianType authorType, Locale
    localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setPasswordChanged(passwordChanged);
        setFailType(failType);
        setAuthorityType(authorType);
        setLocaleType(localeType);
    }

    /**
     * Builds the response from received text; the true or false result of parse is not kept, so a
     * caller that needs to know whether the header matched OPCODE must call parse itself.
     */
    public ResSetPassword(Context context, String contents) {
        parse(context, contents);
    }

    public boolean isPasswordChanged() {
        // True only when bit 12 is set: an mInstruction of 0x1400 gives true, and 0x0400 gives
        // false.
        return getChanged() == 1L ? true : false;
    }

    private long getChanged() {
        // Masking before shifting drops the ERROR bits below and any bits above: 0x1C00 & 0x1000
        // is 0x1000, and shifted right by 12 that gives 1.
        return (mInstruction & MASK_CHANGE) >> SHIFT_CHANGE;
    }

    public void setPasswordChanged(boolean changed) {
        setChanged(changed ? 1 : 0);
    }

    private void setChanged(long changed) {
        // Bit 12 is cleared before the OR so an earlier value cannot stay set. Callers must pass 0
        // or 1, because larger values would spill into bit 13 and above.
        mInstruction = ((~MASK_CHANGE) & mInstruction) | (changed << SHIFT_CHANGE);
    }

    @Override
    public String toString() {
        String change = String.format("%1s", Long.toBinaryString(getChanged())).replace
                (' ', '0') + " (" + isPasswordChanged() + ")";

        // The %2s padding plus the space-to-zero replace keeps two binary digits, so an error
        // value of 1 prints as 01 and 3 prints as 11.
        String type = String.format("%2s", Long.toBinaryString(getError())).replace(' ', '0') +
                " (" + getFailType() + ")";

        return toStringInfo(TAG, "CHANGE = " + change + "\n" + "ERROR TYPE = " + type, null);
    }


    @Override
    public boolean parse(Context context, String contents) {
        Header header = parseHeader(context, contents, OPCODE);
        // Reports only whether parseHeader returned a header for this opcode; the Header object
        // itself is dropped.
        return header == null ? false : true;
    }

    @Override
    public String pack(Context context, String phoneNumber) {
        String packet = "";

        // Each listed fail type picks one reply string; a fail type outside these five cases
        // leaves packet as the empty string.
        switch (getFailType()) {
            case NONE:
                packet = packContents(context, phoneNumber, R.string.tag_group, R.string
                        .group_setting, R.string.res_set_password);
                break;

            case OBSOLETE_PASSWORD:
                packet = packContents(context, phoneNumber, R.string.tag_group, R.string
                        .group_setting, R.string.res_set_password_changed);
                break;

            case GENERAL:
            case INCORRECT_PASSWORD:
            case INVALID_FORMAT:
                packet = packContents(context, phoneNumber, R.string.tag_group, R.string
                        .group_setting, R.string.res_set_password_incomplete);
                break;
        }

        return packet;
    }

    @Override
    public void onReceived(Context context, String phoneNumber, long date, String message) {
    }

    @Override
    public void onUpdate(Context context, String phoneNumber, boolean isSuccess, long date, String message,
                         Object extra) {
        {
            // The outcome comes from the fail type, not from isSuccess. NONE and OBSOLETE_PASSWORD
            // both store the changed flag before broadcasting, INCORRECT_PASSWORD only broadcasts,
            // and any other type, such as GENERAL or INVALID_FORMAT, ends in the generic failure
            // broadcast.
            switch (getFailType()) {
                case NONE:
                    DatabaseHelper.updateRegisterCodeChanged(context, phoneNumber,
                            isPasswordChanged());
                    Intent changeCode = new Intent(
                            "com.lge.band.action.REQUEST_CHANGE_CODE_SUCCESS");
                    context.sendBroadcast(changeCode);
                    break;
                case INCORRECT_PASSWORD:
                    Intent codeError = new Intent("com.lge.band.action.CODE_ERROR");
                    context.sendBroadcast(codeError);
                    break;
                case OBSOLETE_PASSWORD:
                    DatabaseHelper.updateRegisterCodeChanged(context, phoneNumber,
                            isPasswordChanged());
                    Intent obsoleteError = new Intent("com.lge.band.action.OBSOLETE_ERROR");
                    context.sendBroadcast(obsoleteError);
                    break;
                default:
                    Intent changeFail = new Intent(
                            "com.lge.band.action.REQUEST_CHANGE_CODE_FAIL");
                    context.sendBroadcast(changeFail);
                    break;
            }
        }
    }

    @Override
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait) {
    }

    @Override
    public void onSend(Context context, String phoneNumber, boolean isSuccess) {
    }

}
