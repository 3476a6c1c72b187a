/*
 * Models the band's response to a reset-device request, carrying a password-fail type from
 * InstructionPasswordFail. pack chooses the outgoing description text from that fail type. When
 * the exchange failed, onUpdate clears the band's reset state in StatusMachine and broadcasts an
 * intent matching the fail type.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.PasswordFailType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;

import java.util.Locale;

public class ResResetDevice extends InstructionPasswordFail {

    private static final String TAG = "ResResetDevice";

    private static final long OPCODE = OpCode.RES_RESET_DEVICE;

    /**
     * Builds an outgoing response; the fail type decides both the packed text and which failure
     * broadcast onUpdate sends.
     */
    public ResResetDevice(int version, int index, PasswordFailType failType,
            GuardianType authorityType,
            Locale localeType) {
        setVersion(version);
        setIdx(index);
        setOpCode(OPCODE);

        setFailType(failType);

        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    public ResResetDevice(Context context, String content) {
        parse(context, content);
    }

    @Override
    public String toString() {
        // Prints the fail field as two zero-padded binary digits, e.g. 1 becomes 01, followed by
        // the decoded fail type.
        String errorStr = String.format("%2s", Long.toBinaryString(getError()))
                .replace(' ', '0');
        String typeStr = " (" + getFailType() + ")";

        return toStringInfo(TAG, "ERROR TYPE = " + errorStr + typeStr, null);
    }

    public boolean parse(Context context, String command) {
        Header header = parseHeader(context, command, OPCODE);
        if (header == null)
            return false;

        return true;
    }

    @Override
    public String pack(Context context, String number) {
        int descResId;

        // INCORRECT_PASSWORD and INVALID_FORMAT share the code-fail text, and any fail type not
        // listed yields an empty string instead of a packed message.
        switch (getFailType()) {
            case NONE:
                descResId = R.string.res_reset_device;
                break;
            case INCORRECT_PASSWORD:
                descResId = R.string.res_reset_device_code_fail;
                break;
            case OBSOLETE_PASSWORD:
                descResId = R.string.res_reset_device_code_changed;
                break;
            case INVALID_FORMAT:
                descResId = R.string.res_reset_device_code_fail;
                break;
            case GENERAL:
                descResId = R.string.res_reset_device_incomplete;
                break;
            default:
                return "";
        }

        return packContents(context, number, R.string.tag_group, R.string.group_register,
                descResId);
    }

    public void onReceived(Context context, String number, long sent, String command) {
    }

    public void onSend(Context context, String number, boolean success) {
    }

    public void onWaiting(Context context, String number, boolean sendFail, long wait) {
    }

    public void onUpdate(Context context, String number, boolean success, long sent, String content, Object object) {

        String id = DatabaseHelper.getBandId(context, number);
        // -1 remains when the number has no usable band id, because Long.parseLong throws
        // NumberFormatException for null as well as for non-numeric text.
        long band_id = -1;
        try {
            band_id = Long.parseLong(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        
        // Nothing happens on success; on failure the reset state returns to NORMAL before any
        // broadcast.
        if (!success) {
            StatusMachine machine = StatusMachine.getInstance(context);
            BandStatus bandStatus = machine.getBandStatus(band_id);
            bandStatus.setBandReset(BandStatus.STATUS.NORMAL);
            switch (getFailType()) {
                case INCORRECT_PASSWORD: {
                    Intent intent = new Intent("com.lge.band.action.REQUEST_RESET_CODE_ERROR");
                    intent.putExtra("bandId", band_id);
                    context.sendBroadcast(intent);
                    break;
                }
                case OBSOLETE_PASSWORD: {
                    // An obsolete password is also recorded in the database as a changed register
                    // code before broadcasting.
                    DatabaseHelper.updateRegisterCodeChanged(context, number, true);
                    Intent intent = new Intent("com.lge.band.action.REQUEST_RESET_OBSOLETE_ERROR");
                    intent.putExtra("bandId", band_id);
                    context.sendBroadcast(intent);
                    break;
                }
                // NONE carries no fail reason, so only the status reset applies.
                case NONE:
                    break;
                // INVALID_FORMAT, GENERAL and any other fail type get the generic reset-failure
                // broadcast.
                default: {
                    Intent intent = new Intent("com.lge.band.action.REQUEST_RESET_FAIL");
                    intent.putExtra("bandId", band_id);
                    context.sendBroadcast(intent);
                    break;
                }                    
            }
        }
    }
}
