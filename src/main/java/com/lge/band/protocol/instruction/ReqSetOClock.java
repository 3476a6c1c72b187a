/*
 * Sends and handles a request for a band's o'clock reminder setting. The request holds a set of
 * days, an on/off flag, and a start and end time, each kept as a number written as hours times 100
 * plus minutes. The first constructor fills these directly. The second recovers only the working
 * hours, from the second space-separated token of a received message, with the colons removed.
 * pack splits each time into hours and minutes and picks the request format by the protocol
 * version in sVersion. onUpdate hands a positive reply to updateAndNotifyOclock. A negative reply,
 * a failed send or a timeout returns the o'clock status from WAIT to NORMAL with a failure
 * broadcast.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.ArrayList;
import java.util.Locale;

public class ReqSetOClock extends InstructionDaysAndHours {

    private static final String TAG = ReqSetOClock.class.getSimpleName();
    private static final long OPCODE = OpCode.REQ_SET_OCLOCK;

    public ReqSetOClock(int version, int ownerIndex, ArrayList<DayType> dayTypes, String[] workingHour, boolean onOff,
            boolean toggle, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(ownerIndex);
        setOpCode(OPCODE);
        setDayType(dayTypes);
        setOn(onOff);
        setFail(0);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
        setToggle(toggle);
        setWorkingHour(workingHour);
    }

    public ReqSetOClock(Context context, String contents) {
        parse(context, contents);
    }

    @Override
    public String toString() {
        StringBuilder wholeStr = new StringBuilder();
        StringBuilder instStr = new StringBuilder();
        StringBuilder descStr = new StringBuilder();

        instStr.append("DAYS = ");
        // Example: days 5 gives binary "101", which %7s pads to "    101" and the replace turns
        // into "0000101 (5)".
        String days = String.format("%7s", Long.toBinaryString(getDays()));
        instStr.append(days.replace(' ', '0') + " (" + getDays() + ")");

        for (DayType dayType : DayType.values()) {
            instStr.append("\n" + dayType + " = " + getDay(dayType));
        }
        instStr.append("\nON/OFF = ");
        // %1s adds no padding to a value of one or more characters, so the flag prints as its
        // binary value followed by on or off taken from isOn.
        String onOff = String.format("%1s", Long.toBinaryString(getOnOff()));
        instStr.append(onOff.replace(' ', '0') + " (" + ((isOn()) ? "on" : "off") + ")");

        descStr.append("WORKING HOUR = ");
        // Expects the working hours to hold two elements. After parse they are digit strings
        // without colons.
        descStr.append(" (" + getWorkingHour()[0] + " ~ " + getWorkingHour()[1] + ")");

        wholeStr.append(instStr);
        return super.toStringInfo(TAG, wholeStr.toString(), descStr.toString());
    }

    @Override
    public boolean parse(Context context, String contents) {
        Header header = parseHeader(context, contents, OPCODE);
        if (header != null) {
            String[] value = contents.split(" ");
            // The working hours must arrive as the second space-separated token.
            if (value == null || value.length < 2) {
                throw new IllegalArgumentException("contents = " + contents);
            }

            // protocol version 3 and later separate the hours with '-'
            String[] workingHour = value[1].split("~");
            if (sVersion >= 3L) {
                workingHour = value[1].split("-");
            }
            // Example: "09:00~18:00" splits into "09:00" and "18:00", which are stored as "0900"
            // and "1800". A token that does not give exactly two parts leaves the working hours
            // unchanged.
            if (workingHour.length == 2) {
                workingHour[0] = workingHour[0].replace(":", "");
                workingHour[1] = workingHour[1].replace(":", "");
                setWorkingHour(workingHour);
            }
        }

        return (header != null) ? true : false;
    }

    @Override
    public String pack(Context context, String to) {
        String days = getDaysString();

        // Versions below 3 use req_set_oclock and versions 3 and later use req_set_oclock_ver3,
        // the same version split that parse uses for its separator.
        int reqSetOclockRes = (sVersion < 3L) ? R.string.req_set_oclock : R.string.req_set_oclock_ver3;

        // Each time is split by integer division: "0930" parses to 930, so 930 / 100 = 9 is
        // formatted as "09" and 930 % 100 = 30 as "30". Non-numeric hours make Integer.parseInt
        // throw NumberFormatException.
        return super.packContents(context, to, R.string.tag_group, R.string.group_setting, reqSetOclockRes,
                String.format("%02d", Integer.parseInt(mWorkingHour[0]) / 100),
                String.format("%02d", Integer.parseInt(mWorkingHour[0]) % 100),
                String.format("%02d", Integer.parseInt(mWorkingHour[1]) / 100),
                String.format("%02d", Integer.parseInt(mWorkingHour[1]) % 100),
                isOn() ? "ON" : "OFF",
                days);

    }

    @Override
    public void onSend(Context context, String sender, boolean result) {
        // Shown on every send callback, whatever the result.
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
            // The database update and the success notice are left to updateAndNotifyOclock, which
            // gets both the band id and the band name.
            if (bandID != null) {

                updateAndNotifyOclock(context, sender, bandID, bandName);
            }
        } else {
            StatusMachine statusMachine = StatusMachine.getInstance(context);
            if (bandID != null) {
                try {
                    // An id that is non-numeric or beyond int range is logged by the catch below,
                    // and no failure report is sent.
                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    // Only a request still in WAIT is failed, so after onWaiting or this branch
                    // sets NORMAL, the other does nothing.
                    if (bandStatus != null && bandStatus.getOClockSetting() == BandStatus.STATUS.WAIT) {

                        bandStatus.setOClockSetting(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        intent.putExtra("bandName", bandName);
                        intent.putExtra("settingType", SettingType.O_CLOCK_ON_OFF);
                        // false marks a negative reply. onWaiting sends true for a failed send or
                        // an expired countdown, and both paths include the band name.
                        intent.putExtra("settingFailure", false);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context, context.getString(R.string.setting_oclock_reminder_fail,
                                bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onWaiting(Context context, String sender, boolean sendFail, long untilFinished) {
        // Acts only on a failed send or when the countdown reaches zero.
        if (sendFail == true || untilFinished == 0) {

            StatusMachine statusMachine = StatusMachine.getInstance(context);
            String bandID = DatabaseHelper.getBandId(context, sender);
            String bandName = DatabaseHelper.getBandName(context, sender);

            if (bandID != null) {
                try {
                    Integer bandIdLong = Integer.valueOf(bandID);
                    BandStatus bandStatus = statusMachine.getBandStatus(bandIdLong);

                    if (bandStatus != null && bandStatus.getOClockSetting() == BandStatus.STATUS.WAIT) {
                        bandStatus.setOClockSetting(BandStatus.STATUS.NORMAL);
                        Intent intent = new Intent("com.lge.band.action.SETTING_FAIL");
                        intent.putExtra("bandId", bandIdLong.longValue());
                        intent.putExtra("bandName", bandName);
                        intent.putExtra("settingType", SettingType.O_CLOCK_ON_OFF);
                        intent.putExtra("settingFailure", true);
                        context.sendBroadcast(intent);

                        ToastHeler.showToast(context,
                                context.getString(R.string.setting_oclock_reminder_fail, bandName));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
