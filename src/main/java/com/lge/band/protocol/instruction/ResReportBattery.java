/*
 * Sends the band's battery level as a reply message, and on a confirmed update shows that level to
 * the user. pack and onUpdate both sort the percentage into three bands: under 20 is low, 20–89 is
 * shown rounded down to a multiple of 20, and 90 or more is full. onUpdate works only for a
 * successful result on a band found in the database. It resets the battery setting state,
 * broadcasts success, shows a toast and then calls noticeBatteryLevel to post a notification.
 */
package com.lge.band.protocol.instruction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.config.FeatureConfig;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ResReportBattery extends InstructionBattery {

	private static final String TAG = "ResReportBattery";

	private static final long OPCODE = OpCode.RES_REPORT_BATTERY;

	public ResReportBattery(int version, int idx, int percent,
			GuardianType authType, Locale localeType) {

		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setPercentage(percent);
		// The fail flag is cleared because a battery report built here is always a normal,
		// non-error reply.
		setFail(0);
		setAuthorityType(authType);
		setLocaleType(localeType);
	}

	/**
	 * Fields come only from the header; this reply carries no extra body to parse.
	 */
	public ResReportBattery(Context context, String msgReal) {
		parse(context, msgReal);
	}

	@Override
	public String toString() {
		return toStringInfo(TAG, super.toString(), null);
	}

	@Override
	public boolean parse(Context context, String msgReal) {
		boolean result = true;

		Header header = parseHeader(context, msgReal, OPCODE);

		if (header == null) {
			return false;
		}

		return result;
	}

	@Override
	public String pack(Context context, String destAddr) {
		String instructionOut = "";

		if (getPercentage() < 20) {
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_setting, R.string.res_report_battery_low);

		} else if (getPercentage() < 90) {
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_setting, R.string.res_report_battery_proper,
					getPercentage() / 20 * 20);

		} else {
			instructionOut = packContents(context, destAddr, R.string.tag_group,
					R.string.group_setting, R.string.res_report_battery_full);

		}

		return instructionOut;
	}

	@Override
	public void onSend(Context context, String destAddr, boolean result) {

	}

	@Override
	public void onWaiting(Context context, String destAddr, boolean sendFail,
			long wait) {

	}

	@Override
	public void onReceived(Context context, String srcAddr, long serverTime,
			String body) {

	}

	/*
	 * Shows the band's battery level as a status bar notification.
	 */
	boolean noticeBatteryLevel(Context context, String destAddr, long serverTime) {

		// Stays false unless the notification is actually posted, which needs a known band id and
		// a NotificationManager.
		boolean result = false;

		Notification.Builder builder = new Notification.Builder(context);

		if (builder != null) {

			String bandId = DatabaseHelper.getBandId(context, destAddr);

			String bandName = DatabaseHelper.getBandName(context, destAddr);
			String textStatus = "";

			if (this.getPercentage() < 20) {
				textStatus = context.getString(R.string.setting_band_battery_low,
						bandName);
			} else if (this.getPercentage() < 90) {
				textStatus = context.getString(R.string.setting_band_battery_proper,
						bandName, this.getPercentage() / 20 * 20);
			} else {
				textStatus = context.getString(R.string.setting_band_battery_full,
						bandName);
			}

			Intent intentActivityPhone = new Intent();
			intentActivityPhone.setAction("com.lge.band.action.VIEW_BAND");

			if (bandId != null) {
				// bandId is used as a long for the extra and as an int for the request code and
				// the notification id, so it must be numeric and within int range.
				intentActivityPhone.putExtra("bandId", Long.parseLong(bandId));

				PendingIntent pendingIntentActivityPhone = PendingIntent
						.getActivity(context, Integer.parseInt(bandId),
								intentActivityPhone,
								PendingIntent.FLAG_UPDATE_CURRENT);

				builder.setSmallIcon(R.drawable.indicator_notify_kids_safety_care);
				builder.setTicker(context
						.getString(R.string.battery_capacity_ticker));
				builder.setContentTitle(context.getString(R.string.app_name));
				builder.setContentText(textStatus);
				builder.setWhen(serverTime);
				builder.setContentIntent(pendingIntentActivityPhone);

				// When the message-filter feature is off, defaults are 0, so the notification has
				// no default sound, vibration or lights.
				builder.setDefaults(FeatureConfig.isSupportMsgFilter(context) ? Notification.DEFAULT_ALL : 0);

				Notification noti = builder.build();

				if (noti != null) {
					// Auto-cancel removes the notification once the user taps it.
					noti.flags |= Notification.FLAG_AUTO_CANCEL;

					NotificationManager notificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// one notification per band
					String tag = "ReportBattery";
					int destId = Integer.parseInt(bandId);

					if (notificationManager != null) {
						// The same tag and band id replace an earlier battery notification for
						// that band instead of stacking a new one.
						notificationManager.notify(tag, destId, noti);
						result = true;
					}
				}

			}

		}

		return result;
	}

	@Override
	public void onUpdate(Context context, String destAddr, boolean result,
			long serverTime, String body, Object status) {

		String bandId = DatabaseHelper.getBandId(context, destAddr);
		String bandName = DatabaseHelper.getBandName(context, destAddr);

		// Only a successful report for a known band reacts; otherwise it is ignored.
		if (result && bandId != null) {
			// The battery setting state is reset before the success broadcast is sent.
			StateMachineHelper.resetStatus(context, bandId,
					SettingType.BATTERY_LEVEL);

			// send successful broadcast
			Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
			intent.putExtra("bandId", Long.parseLong(bandId));
			intent.putExtra("settingType",
					SettingType.BATTERY_LEVEL);
			context.sendBroadcast(intent);

			String textShow = "";
			if (this.getPercentage() < 20) {
				textShow = context.getString(R.string.setting_band_battery_low,
						bandName);
			} else if (this.getPercentage() < 90) {
				// Uses the same three bands and rounding as pack, so the toast matches the level
				// sent in the reply.
				textShow =context.getString(R.string.setting_band_battery_proper,
						bandName, this.getPercentage() / 20 * 20);
			} else {
				textShow = context.getString(R.string.setting_band_battery_full,
						bandName);
			}
			ToastHeler.showToast(context, textShow);

			// The notification is posted after the toast, and its boolean result is ignored.
			noticeBatteryLevel(context, destAddr, serverTime);
		}
	}

}
