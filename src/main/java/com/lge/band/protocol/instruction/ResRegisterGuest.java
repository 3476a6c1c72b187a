/*
 * Represents the response to a guest registration request, carrying whether it failed and why. The
 * fail type is stored as the inherited fail flag plus a two-bit error code at bits 10 and 11 of
 * mInstruction. setFailType writes both, and getFailType reads them back. pack picks one of four
 * message texts from the fail type. onUpdate broadcasts REGI_GUEST_FAIL with the guest number when
 * the update failed for a number with a known band id.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.RegisterFailType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ResRegisterGuest extends Instruction {

    private static final String TAG = ResRegisterGuest.class.getSimpleName();
    private static final long OPCODE = OpCode.RES_REGISTER_GUEST;

    /**
     * The error field spans bits 10 and 11: MASK_ERROR is 0x3 << 10 = 0xC00, and DIGITS_ERROR
     * allows codes 0 to 3.
     */
    protected static final int SHIFT_ERROR = 10;
    protected static final long MASK_ERROR = 0x3 << SHIFT_ERROR;
    protected static final int DIGITS_ERROR = 2;

    /**
     * Codes 0 to 2 are used; code 3 fits the field but maps to no fail type.
     */
    interface Error {

        int GENERAL = 0;
        int DUPLICATE_PRIMARY_GUEST = 1;
        int DUPLICATE_SECONDARY_GUEST = 2;
    }

    public ResRegisterGuest(int version, int idx, RegisterFailType failType,
            GuardianType authorityType,
            Locale localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setFailType(failType);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    public ResRegisterGuest(Context context, String str) {
        parse(context, str);
    }

    public RegisterFailType getFailType() {
        RegisterFailType registerFailType = RegisterFailType.NONE;
        // Without the fail flag the error bits are ignored and the result is NONE; with it, an
        // unmatched code such as 3 also gives NONE.
        if (isFail()) {
            int error = (int) getError();
            switch (error) {
                case Error.GENERAL:
                    registerFailType = RegisterFailType.GENERAL;
                    break;
                case Error.DUPLICATE_PRIMARY_GUEST:
                    registerFailType = RegisterFailType.DUPLICATE_PRIMARY_GUEST;
                    break;
                case Error.DUPLICATE_SECONDARY_GUEST:
                    registerFailType = RegisterFailType.DUPLICATE_SECONDARY_GUEST;
                    break;
                default:
                    break;
            }
        }
        return registerFailType;
    }

    private long getError() {
        // E.g. mInstruction 0x0805 gives (0x0805 & 0xC00) >> 10 = 2, which is
        // DUPLICATE_SECONDARY_GUEST.
        return (mInstruction & MASK_ERROR) >> SHIFT_ERROR;
    }

    public void setFailType(RegisterFailType failType) {
        int error = Error.GENERAL;
        boolean isFailed = false;
        // NONE reaches the default branch, so the fail flag becomes 0 and the error bits keep
        // their previous value; a null failType throws NullPointerException from the switch.
        switch (failType) {
            case GENERAL:
                error = Error.GENERAL;
                isFailed = true;
                break;
            case DUPLICATE_PRIMARY_GUEST:
                error = Error.DUPLICATE_PRIMARY_GUEST;
                isFailed = true;
                break;
            case DUPLICATE_SECONDARY_GUEST:
                error = Error.DUPLICATE_SECONDARY_GUEST;
                isFailed = true;
                break;
            default:
                break;
        }
        setFail(isFailed ? 1 : 0);
        if (isFailed) {
            setError(error);
        }
    }

    private void setError(long error) {
        // Rejects codes of 4 or more, since 1 << DIGITS_ERROR is 4.
        if (error >= 1 << DIGITS_ERROR) {
            throw new IllegalArgumentException("ERROR = " + error);
        }
        // Clears both error bits before writing, e.g. code 1 turns 0x0805 into 0x0405.
        mInstruction = (mInstruction & ~MASK_ERROR) | (error << SHIFT_ERROR);
    }

    @Override
    public String toString() {
        // Width 2 pads the binary code with a leading zero, e.g. code 1 prints "01" and code 2
        // prints "10".
        String errorStr = String.format("%2s", Long.toBinaryString(getError()))
                .replace(' ', '0');
        errorStr += " (" + getFailType() + ")";
        return toStringInfo(TAG,
                "ERROR TYPE = " + errorStr,
                null);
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
        String contents = "";
        // Each fail type has its own message text, all in the register group.
        switch (getFailType()) {
            case NONE:
                contents = packContents(context, number, R.string.tag_group,
                        R.string.group_register,
                        R.string.res_register_guest);
                break;
            case GENERAL:
                contents = packContents(context, number, R.string.tag_group,
                        R.string.group_register,
                        R.string.res_register_guest_incomplete);
                break;
            case DUPLICATE_PRIMARY_GUEST:
                contents = packContents(context, number, R.string.tag_group,
                        R.string.group_register,
                        R.string.res_register_guest_duplicate_primary);
                break;
            case DUPLICATE_SECONDARY_GUEST:
                contents = packContents(context, number, R.string.tag_group,
                        R.string.group_register,
                        R.string.res_register_guest_duplicate_secondary);
                break;
            default:
                break;
        }
        return contents;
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
        String bandId = DatabaseHelper.getBandId(context, number);
        String bandName = DatabaseHelper.getBandName(context, number);
        // Only failures for a number with a known band id are reported; success sends nothing.
        if (!isSuccess && bandId != null) {
            // userData must be a String or null; any other type throws ClassCastException.
            String guestNumber = (String) userData;
            Intent sendIntent = new Intent("com.lge.band.action.REGI_GUEST_FAIL");
            sendIntent.putExtra("bandId", Long.parseLong(bandId));
            sendIntent.putExtra("guestFailure", false);
            sendIntent.putExtra("guestNumber", guestNumber);
            // The reason comes from getFailType, decoded from the fail flag and the error bits.
            sendIntent.putExtra("guestFailType", getFailType());
            context.sendBroadcast(sendIntent);
            ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_fail
                    , bandName));
        }

    }

    @Override
    public void onWaiting(Context context, String number, boolean waitFailed, long waitTime) {

    }
}
