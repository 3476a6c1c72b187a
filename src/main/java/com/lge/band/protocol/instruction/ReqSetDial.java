/*
 * Asks a band to allow or block calls and handles the result. The boolean passed to the first
 * constructor selects between the on and off request strings in pack, and parse reads only the
 * header. When the band confirms, onUpdate writes the value through DatabaseHelper.updateDial,
 * resets the tracked ALLOW_CALLS status, and broadcasts SETTING_SUCCESS with a toast. A negative
 * reply, a failed send or a timeout returns the allow-call status from WAIT to NORMAL and
 * broadcasts SETTING_FAIL. Its settingFailure extra tells the timeout or send case (true) apart
 * from the negative reply (false).
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetDial extends InstructionSetOnOff {

    private static final String TAG = ReqSetDial.class.getSimpleName();
    private static final long OPCODE = OpCode.REQ_SET_DIAL;

    public ReqSetDial(int version, int ownerIndex, boolean onOff, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(ownerIndex);
        setOpCode(OPCODE);
        setOn(onOff);
        setFail(0);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    /**
     * Builds the instruction from received text. The boolean from parse is not kept, so an
     * unmatched header leaves the fields unset.
     */
    public ReqSetDial(Context context, String contents) {
        parse(context, contents);
    }

    @Override
    public String toString() {
        String descStr = super.toString();

        return super.toStringInfo(TAG, descStr, null);
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = super.parseHeader(context, contents, OPCODE);

        // Only the header is checked, and no further tokens are read.
        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {
        return super.packContents(context, to, R.string.tag_group, R.string.group_setting,
                isOn() ? R.string.req_set_dial_on : R.string.req_set_dial_off);
    }

    @Override
    public void onSend(Context context, String sender, boolean result) {
        // Appears on every send callback, whether or not the send succeeded.
        ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
    }

    @Override
    public void onReceived(Context context, String sender, long timestamp, String msgBody) {
    }

    @Override
    public void onUpdate(Context context, String sender, boolean result, long date, String contents,
            Object extraObj) {

        String bandID = DatabaseHelper.getBandId(context, sender);
        String bandName = DatabaseHelper.getBandName(context, sender);

        if (result) {
            // A sender with no known band id gets no database write and no broadcast.
            if (bandID != null) {

                DatabaseHelper.updateDial(context, sender, bandID, isOn());

                // reset to status machine
                StateMachineHelper.resetStatus(context, bandID, SettingType.ALLOW_CALLS);

                Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
                // Parsed as a long here, with no try around it, while the failure branches parse
                // the id as an int and catch NumberFormatException.
                intent.putExtra("bandId", Long.parseLong(bandID));
                intent.putExtra("settingType", SettingType.ALLOW_CALLS);
                context.sendBroadcast(intent);

                // The message follows the flag this request carried.
                if (isOn()) {
                    ToastHeler.showToast(context, context.getString(R.string.setting_band_allowcall_on, bandName));
                } else {
                    ToastHeler.showToast(context, context.getString(R.string.setting_band_allowcall_off, bandName));
                }
            }
        } else {
            StatusMachine statusMachine = StatusMachine.getInstance(context);

            if (bandID != null) {
                try {

                    // An id that is not numeric or too large for an int is logged in the catch
                    // below, and no failure broadcast follows.
                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    // The WAIT check keeps the failure from being reported twice. Once either this
                    // branch or onWaiting sets the status to NORMAL, the other finds nothing
                    // pending.
                    if (bandStatus != null && bandStatus.getAllowCall() == BandStatus.STATUS.WAIT) {
                        bandStatus.setAllowCall(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        intent.putExtra("settingType", SettingType.ALLOW_CALLS);
                        // false here means the band answered negatively. onWaiting sends true for
                        // a failed send or an expired wait.
                        intent.putExtra("settingFailure", false);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context,
                                context.getString(R.string.setting_band_allowcall_fail, bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWaiting(Context context, String sender, boolean sendFail, long untilFinished) {
        // Runs only when sending failed or the countdown reached zero.
        if (sendFail == true || untilFinished == 0) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);

            String bandID = DatabaseHelper.getBandId(context, sender);
            String bandName = DatabaseHelper.getBandName(context, sender);

            if (bandID != null) {
                try {

                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    if (bandStatus != null && bandStatus.getAllowCall() == BandStatus.STATUS.WAIT) {
                        bandStatus.setAllowCall(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        // This timeout or send-failure broadcast adds the band name, which the
                        // negative-reply broadcast in onUpdate leaves out.
                        intent.putExtra("bandName", bandName);
                        intent.putExtra("settingType", SettingType.ALLOW_CALLS);
                        intent.putExtra("settingFailure", true);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context, context
                                .getString(R.string.setting_band_allowcall_fail, bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
