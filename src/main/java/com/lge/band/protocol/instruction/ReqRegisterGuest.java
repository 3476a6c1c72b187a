/*
 * Adds, changes or deletes one of the band's four guest phone numbers. The sending constructor
 * stores the slot order, the number and the delete flag. pack emits a bare delete command, or an
 * add command whose payload passes the number through Security together with the Base64
 * instruction word; parse reverses this for a received message. onUpdate handles the reply: it
 * resets the slot's status in StatusMachine, then updates the guest table through DatabaseHelper
 * and broadcasts success or failure. onWaiting reports a send failure or timeout.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.protocol.security.Security;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqRegisterGuest extends InstructionGuest {
    private static final long OPCODE = OpCode.REQ_REGISTER_GUEST;
    @SuppressWarnings({ "hiding", "unused" })
    private static final String TAG = "ReqRegisterGuest";

    public ReqRegisterGuest(int version, int idx, String guestPhoneNumber, int order, boolean delete,
            GuardianType guardian, Locale locale) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setGuardianGuest(order, guestPhoneNumber);
        setDelete(delete);
        setFail(0);
        setAuthorityType(guardian);
        setLocaleType(locale);
        setExtra(guestPhoneNumber);
    }

    public ReqRegisterGuest(Context context, String message) {
        parse(context, message);
    }

    @Override
    public String toString() {
        return toStringInfo(TAG, super.toString(), null);
    }

    @Override
    public boolean parse(Context context, String message) {
        Header header = parseHeader(context, message, OPCODE);
        boolean ret = true;

        if (header != null) {
            // The guest field is one-hot: 1, 2, 4 and 8 select slots 0 to 3, and any other value,
            // such as 3, falls back to slot 0.
            int guest = (int) getGuests();
            int order = 0;

            if (guest == 1)
                order = 0;
            else if (guest == 2)
                order = 1;
            else if (guest == 4)
                order = 2;
            else if (guest == 8)
                order = 3;

            String phoneNumber = "";
            // A delete carries no number, so the slot is set with an empty string.
            if (isDelete()) {
                setGuardianGuest(order, phoneNumber);
            } else {
                String[] data = message.split(" ");
                // The encrypted number is the second space-separated token and is decrypted with
                // the header key. With fewer than two tokens, the slot is left unchanged, but
                // parse still returns true.
                if (data.length >= 2) {
                    phoneNumber = Security.decryptionDataS2S(header.mKey, data[1]);
                    setGuardianGuest(order, phoneNumber);
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public String pack(Context context, String phoneNumber) {
        String message;

        if(isDelete()) {
            message = packContents(context, phoneNumber, R.string.tag_group, R.string.group_register, R.string.req_register_guest_delete);
        } else {
            // The instruction word is Base64-encoded and the guest number is normalized with
            // PhoneNumberUtils, and then both are passed to encryptionDataS2S.
            String instruction = encodeBase64(mInstruction);
            String phoneNumberRemote = PhoneNumberUtils.normalizeNumber(mGuest);
            message = packContents(context, phoneNumber, R.string.tag_group, R.string.group_register,
                    R.string.req_register_guest_add, Security.encryptionDataS2S(instruction, phoneNumberRemote));
        }

        return message;
    }

    @Override
    public void onReceived(Context context, String phoneNumber, long date, String message) {
    }

    @Override
    public void onSend(Context context, String phoneNumber, boolean result) {
        ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
    }

    @Override
    public void onUpdate(Context context, String phoneNumber, boolean result, long date,
            String message, Object extra) {
        String bandId = DatabaseHelper.getBandId(context, phoneNumber);
        String bandName = DatabaseHelper.getBandName(context, phoneNumber);

        // The slot's status is reset to NORMAL for any reply, whether result is true or false,
        // before the outcome is examined.
        if (bandId != null) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            BandStatus statusData = statusMachine.getBandStatus(Long.parseLong(bandId));
            statusData.setGuestPhoneStatus(getGuestOrder(), BandStatus.STATUS.NORMAL);
        }

        // A false result does nothing beyond that reset: there is no broadcast and no toast.
        if (result && bandId != null) {
            // A reply whose fail flag is set is broadcast as REGI_GUEST_FAIL and leaves the
            // database untouched.
            if (isFail()) {
                Intent intent = new Intent("com.lge.band.action.REGI_GUEST_FAIL");
                intent.putExtra("bandId", Long.parseLong(bandId));
                context.sendBroadcast(intent);
                ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_fail, bandName));
            } else if (isDelete()) {
                DatabaseHelper.deleteGuest(context, phoneNumber, bandId,
                        String.valueOf(getGuestOrder()));
                Intent intent = new Intent("com.lge.band.action.REGI_GUEST_SUCCESS");
                intent.putExtra("bandId", Long.parseLong(bandId));
                context.sendBroadcast(intent);
                ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_deleted));
            } else {
                // The returned boolean picks the toast: true shows the added message and false
                // shows the changed one.
                boolean isInsert = DatabaseHelper.insertOrUpdateGuest(context, phoneNumber, bandId,
                        String.valueOf(getGuestOrder()), mGuest);
                Intent intent = new Intent("com.lge.band.action.REGI_GUEST_SUCCESS");
                intent.putExtra("bandId", Long.parseLong(bandId));
                context.sendBroadcast(intent);
                ToastHeler.showToast(
                        context,
                        context.getString(isInsert ? R.string.setting_band_contact_added
                                : R.string.setting_band_contact_changed, bandName));
            }
        }
    }

    @Override
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait) {
        // Runs on a send failure or once the wait reaches 0. Unlike ReqPowerOff there is no WAIT
        // check, so each such call broadcasts, resets the slot and shows a toast again.
        if (sendFail || wait == 0) {
            String bandId = DatabaseHelper.getBandId(context, phoneNumber);
            String bandName = DatabaseHelper.getBandName(context, phoneNumber);
            if (bandId != null) {
                try {
                    int bandKey = Integer.valueOf(bandId);
                    Intent intent = new Intent("com.lge.band.action.REGI_GUEST_FAIL");
                    intent.putExtra("bandId", (long) bandKey);
                    // guestFailure true marks this send-failure or timeout broadcast; the failure
                    // broadcast from onUpdate does not carry it.
                    intent.putExtra("guestFailure", true);
                    context.sendBroadcast(intent);

                    StatusMachine statusMachine = StatusMachine.getInstance(context);
                    BandStatus statusData = statusMachine.getBandStatus(bandKey);
                    statusData.setGuestPhoneStatus(getGuestOrder(), BandStatus.STATUS.NORMAL);
                    ToastHeler.showToast(context, context.getString(R.string.setting_band_contact_fail, bandName));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
