/*
 * Sends a power-off request to the band and turns the outcome into UI feedback. onSend shows a
 * request toast. onUpdate handles the band's reply, and onWaiting handles a send failure or
 * timeout. Both failure paths act only while the band's power-off state in StatusMachine is WAIT:
 * they set it back to NORMAL, broadcast SETTING_FAIL and show a failure toast. On success, the
 * status is reset through StateMachineHelper, SETTING_SUCCESS is broadcast and a power-off toast
 * is shown.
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

public class ReqPowerOff extends Instruction {
    private static final long OPCODE = OpCode.REQ_POWER_OFF;
    @SuppressWarnings({ "hiding", "unused" })
    private static final String TAG = "ReqPowerOff";

    /**
     * Unlike the version-check request, this sets no value or fail field; only the header fields
     * are filled.
     */
    public ReqPowerOff(int version, int idx, GuardianType guardian, Locale locale) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setAuthorityType(guardian);
        setLocaleType(locale);
    }

    public ReqPowerOff(Context context, String message) {
        // The parse result is ignored by this constructor.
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

        if (header == null)
            ret = false;

        return ret;
    }

    @Override
    public String pack(Context context, String phoneNumber) {
        return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting,
                R.string.req_power_off);

    }

    @Override
    public void onReceived(Context context, String phoneNumber, long date, String message) {
    }

    @Override
    public void onSend(Context context, String phoneNumber, boolean result) {
        // The toast is shown whatever the result is; this method does not branch on it.
        ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
    }

    @Override
    public void onUpdate(Context context, String phoneNumber, boolean result, long date,
            String message, Object extra) {
        String bandId = DatabaseHelper.getBandId(context, phoneNumber);
        String bandName = DatabaseHelper.getBandName(context, phoneNumber);

        // A negative reply is reported only while the power-off state is WAIT. Setting it to
        // NORMAL first means a later failure call finds NORMAL and stays silent.
        if (!result) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            BandStatus bandData = null;
            if (bandId != null) {
                try {
                    // The band id comes from the database as text and must parse as a long key; a
                    // non-numeric id is caught and nothing is reported.
                    bandData = statusMachine.getBandStatus(Long.parseLong(bandId));
                    if(bandData != null && bandData.getPowerOff() == BandStatus.STATUS.WAIT) {
                        bandData.setPowerOff(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", Long.parseLong(bandId));
                        intent.putExtra("settingType", SettingType.POWER_OFF);
                        // settingFailure is false for a failure received in a reply, while
                        // onWaiting sends true for a send failure or timeout.
                        intent.putExtra("settingFailure", false);
                        context.sendBroadcast(intent);
                        ToastHeler.showToast(context, context.getString(R.string.setting_band_power_fail, bandName));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (bandId != null) {
                // Success is handled without checking the WAIT state, and resetting the status is
                // left to StateMachineHelper.
                StateMachineHelper.resetStatus(context, bandId, SettingType.POWER_OFF);
                Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
                intent.putExtra("bandId", Long.parseLong(bandId));
                intent.putExtra("settingType", SettingType.POWER_OFF);
                context.sendBroadcast(intent);
                ToastHeler.showToast(context, context.getString(R.string.setting_band_power_off, bandName));
            }
        }
    }

    @Override
    public void onWaiting(Context context, String phoneNumber, boolean sendFail, long wait) {
        // wait == 0 means the waiting time has run out; calls with time left and no send failure
        // do nothing.
        if (sendFail || wait == 0) {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            String bandId = DatabaseHelper.getBandId(context, phoneNumber);
            String bandName = DatabaseHelper.getBandName(context, phoneNumber);
            BandStatus bandData = null;

            if (bandId != null) {
                try {
                    // The id is parsed as an int here and widened to long for the broadcast,
                    // whereas onUpdate parses a long directly.
                    int bandKey = Integer.valueOf(bandId);
                    bandData = statusMachine.getBandStatus(bandKey);
                    if (bandData != null && bandData.getPowerOff() == BandStatus.STATUS.WAIT) {
                        bandData.setPowerOff(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", (long) bandKey);
                        // Only this failure broadcast also carries bandName.
                        intent.putExtra("bandName", bandName);
                        intent.putExtra("settingType", SettingType.POWER_OFF);
                        intent.putExtra("settingFailure", true);
                        context.sendBroadcast(intent);
                        ToastHeler.showToast(context, context.getString(R.string.setting_band_power_fail, bandName));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
