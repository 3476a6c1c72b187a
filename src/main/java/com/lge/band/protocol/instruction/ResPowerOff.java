/*
 * Represents a band's power-off response and raises a user notification for it. pack sends the
 * fixed res_power_off text in the setting group. When onUpdate reports success, noticePowerOff
 * looks up the band by phone number, builds a notification whose tap opens the band view, and
 * posts it keyed by band id. Failed updates and the other callbacks do nothing.
 */
package com.lge.band.protocol.instruction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;

import java.util.Locale;

public class ResPowerOff extends Instruction {

    private static final String TAG = ResPowerOff.class.getSimpleName();
    private static final long OPCODE = OpCode.RES_POWER_OFF;

    public ResPowerOff(int version, int idx, GuardianType authorityType, Locale localeType) {
        setVersion(version);
        setIdx(idx);
        setOpCode(OPCODE);
        setValue(0L);
        setFail(0L);
        setAuthorityType(authorityType);
        setLocaleType(localeType);
    }

    public ResPowerOff(Context context, String str) {
        parse(context, str);
    }

    @Override
    public String toString() {
        return toStringInfo(TAG, null, null);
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
        return packContents(context, number, R.string.tag_group, R.string.group_setting,
                R.string.res_power_off);
    }

    @Override
    public void onReceived(Context context, String number, long sendDate, String contents) {
    }

    @Override
    public void onSend(Context context, String number, boolean isSuccess) {
    }

    /**
     * Returns true only when the notification was posted; nothing is posted when the band id is
     * null or no NotificationManager is returned. The send date becomes the notification time.
     */
    boolean noticePowerOff(Context context, String number, long sendDate) {
        boolean isSuccess = false;
        Notification.Builder nb = new Notification.Builder(context);
        if (nb != null) {
            String bandId = DatabaseHelper.getBandId(context, number);
            String bandName = DatabaseHelper.getBandName(context, number);
            String result = context.getString(R.string.power_off_text, bandName);
            long when = sendDate;
            Intent intent = new Intent();
            intent.setAction("com.lge.band.action.VIEW_BAND");
            if (bandId != null) {
                intent.putExtra("bandId", Long.parseLong(bandId));
                // The band id as request code keeps one PendingIntent per band, and
                // FLAG_UPDATE_CURRENT refreshes its extras when one already exists.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, Integer.parseInt(bandId), intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                nb.setSmallIcon(R.drawable.indicator_notify_kids_safety_care);
                nb.setTicker(context.getString(R.string.power_off_ticker));
                nb.setContentTitle(context.getString(R.string.app_name));
                nb.setContentText(result);
                nb.setWhen(when);
                nb.setContentIntent(pendingIntent);
                // Default sound, vibration and lights are added only when isSupportMsgFilter is
                // true; otherwise 0 posts without them.
                nb.setDefaults(
                        FeatureConfig.isSupportMsgFilter(context) ?
                                Notification.DEFAULT_ALL :
                                0);
                Notification n = nb.build();
                if (n != null) {
                    // Auto-cancel removes the notification once it is tapped.
                    n.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager nm =
                            (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        // The tag "PowerStatus" with the band id as notification id means a
                        // repeated power-off for the same band replaces the earlier notification
                        // instead of adding another.
                        nm.notify("PowerStatus", Integer.parseInt(bandId), n);
                        isSuccess = true;
                    }
                }
            }
        }
        return isSuccess;
    }

    @Override
    public void onUpdate(Context context, String number, boolean isSuccess, long sendDate,
            String contents,
            Object userData) {
        if (isSuccess) {
            // The result of noticePowerOff is not used.
            noticePowerOff(context, number, sendDate);
        }
    }

    @Override
    public void onWaiting(Context context, String number, boolean waitFailed, long waitTime) {

    }
}
