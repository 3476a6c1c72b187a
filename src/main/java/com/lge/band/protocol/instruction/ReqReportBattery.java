/*
 * Represents a header-only request asking a band to report its battery level; pack sends it under
 * the setting group, and parse only checks the header. onSend shows a toast that the request went
 * out. A failed reply (onUpdate with success false), a send failure and a finished wait all take
 * the same path. That path looks up the band's status in the StatusMachine singleton and, only if
 * its battery level is still WAIT, sets it back to NORMAL, broadcasts SETTING_FAIL and shows a
 * toast. Because the status is reset, a second failure for the same band finds NORMAL and does
 * nothing.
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

public class ReqReportBattery extends Instruction {

    private static final String TAG = "ReqReportBattery";
    private static final long OPCODE = OpCode.REQ_REPORT_BATTERY;

    /**
     * Sets only header fields; the request carries no body.
     */
    public ReqReportBattery(int version, int idx, GuardianType authority, Locale localeType) {
        this.setVersion(version);
        this.setIdx(idx);
        this.setOpCode(OPCODE);
        this.setAuthorityType(authority);
        this.setLocaleType(localeType);
    }

    public ReqReportBattery(Context context, String input) {
        this.parse(context, input);
    }

    @Override
    public String toString() {
        // There are no fields beyond the header, so both detail parts are null.
        return this.toStringInfo(TAG, null, null);
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = this.parseHeader(context, contents, OPCODE);
        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {

        String contents = this.packContents(context, to,
                R.string.tag_group,
                R.string.group_setting,
                R.string.req_report_battery);
        return contents;
    }

    @Override
    public void onReceived(Context context, String number, long date, String extra) {
        // do nothing
    }

    @Override
    public void onUpdate(Context context,
                         String number,
                         boolean success,
                         long date,
                         String contents,
                         Object object) {
        String bandId = DatabaseHelper.getBandId(context, number);
        String bandName = DatabaseHelper.getBandName(context, number);

        // A successful reply does nothing here.
        if (!success) {
            StatusMachine bandMachine = StatusMachine.getInstance(context);

            if (bandId != null) {
                long getBandId = -1L;
                try {
                    // A non-numeric band id throws here and is only logged; a null id was already
                    // excluded above.
                    getBandId = Long.parseLong(bandId);
                    BandStatus status = bandMachine.getBandStatus(getBandId);

                    if (status == null) {
                        return;
                    }

                    // when waiting
                    if (status.getBatteryLevel() == BandStatus.STATUS.WAIT) {
                        // Resetting from WAIT to NORMAL first means a later onWaiting for the same
                        // band skips the broadcast and toast.
                        status.setBatteryLevel(BandStatus.STATUS.NORMAL);

                        Intent fail = new Intent("com.lge.band.action.SETTING_FAIL");
                        fail.putExtra("bandId", Long.parseLong(bandId));
                        fail.putExtra("settingType", SettingType.BATTERY_LEVEL);
                        // false marks a failed reply; onWaiting sends true for a timeout or send
                        // failure and also adds the band name.
                        fail.putExtra("settingFailure", false);
                        context.sendBroadcast(fail);

                        // show toast message
                        String msg = context.getString(R.string.setting_band_battery_fail, bandName);
                        ToastHeler.showToast(context, msg);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWaiting(Context context,
                          String number,
                          boolean onSendFailure,
                          long millisUntilFinished) {

        // Only the end of the wait matters; ticks are ignored.
        if (onSendFailure || millisUntilFinished == 0) {
            // on timeout or send failure, reset the waiting battery status
            StatusMachine bandMachine = StatusMachine.getInstance(context);
            String bandId = DatabaseHelper.getBandId(context, number);
            String bandName = DatabaseHelper.getBandName(context, number);

            if (bandId != null) {
                long getBandId = -1L;
                try {

                    getBandId = Long.parseLong(bandId);
                    BandStatus status = bandMachine.getBandStatus(getBandId);

                    if (status == null) {
                        return;
                    }

                    // if still sending
                    if (status.getBatteryLevel() == BandStatus.STATUS.WAIT) {
                        status.setBatteryLevel(BandStatus.STATUS.NORMAL);

                        Intent fail = new Intent("com.lge.band.action.SETTING_FAIL");
                        fail.putExtra("bandId", Long.parseLong(bandId));
                        fail.putExtra("bandName", bandName);
                        fail.putExtra("settingType", SettingType.BATTERY_LEVEL);
                        fail.putExtra("settingFailure", true);
                        context.sendBroadcast(fail);

                        // show toast message
                        String msg = context.getString(R.string.setting_band_battery_fail, bandName);
                        ToastHeler.showToast(context, msg);
                    }

                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSend(Context context, String number, boolean success) {
        // Runs whatever success is, so the toast shows even after a failed send.
        String message = context.getString(R.string.setting_request_report_battery);
        ToastHeler.showToast(context, message);
    }
}
