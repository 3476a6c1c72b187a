/*
 * Handles the band's battery report: it carries a percentage through inherited accessors and packs
 * it into a notice message. On update it posts a low-battery notification for the band; parse
 * checks only the header and does not read a percentage from the text.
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

public class IndReportBattery extends InstructionBattery {

	private static final String TAG = "IndReportBattery";
	private static final long OPCODE = OpCode.IND_REPORT_BATTERY;

	/**
	 * Builds an outgoing report with the given percentage and a fail value of 0.
	 */
	public IndReportBattery(int version, int idx, int percentage,
			GuardianType authorityType, Locale localeType) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setPercentage(percentage);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(localeType);
	}

	public IndReportBattery(Context context, String contents) {
		parse(context, contents);
	}

	public String toString() {
		return toStringInfo(TAG, super.toString(), null);
	}

	@Override
	public boolean parse(Context context, String contents) {
		// header
		Header header = parseHeader(context, contents, OPCODE);

		return (header != null) ? true : false;
	}

	@Override
	public String pack(Context context, String number) {

		return packContents(context, number, R.string.tag_group,
				R.string.group_notice, R.string.ind_report_battery,
				getPercentage());
	}

	@Override
	public void onReceived(Context context, String number, long when,
			String contents) {

	}

	@Override
	public void onSend(Context context, String number, boolean isValid) {

	}

	@Override
	@SuppressWarnings("deprecation")
	public void onUpdate(Context context, String number, boolean isValid,
			long when, String contents, Object receiver) {
		//Notification Builder
		Notification.Builder Notification_Builder = new Notification.Builder(context);
		if (Notification_Builder == null) {
			return;
		}

		// The name and id come from the sender's number; without a band id no notification is
		// posted.
		String bandId = DatabaseHelper.getBandId(context, number);
		String bandName = DatabaseHelper.getBandName(context, number);
		String messageText = context.getString(R.string.low_battery_text, bandName, getPercentage());

		Intent intent = new Intent();
		intent.setAction("com.lge.band.action.VIEW_BAND");
		
		// The band id serves as both the PendingIntent request code and the notification id, so a
		// later report for the same band replaces the earlier notification, and
		// FLAG_UPDATE_CURRENT refreshes the bandId extra of the existing intent.
		if( bandId != null) {
		    intent.putExtra("bandId", Long.parseLong(bandId));
	        
		    PendingIntent pendingIntent = PendingIntent.getActivity(context,
	                    Integer.parseInt(bandId), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	                    
		    // Sound, vibration and lights use the system defaults only when
		    // FeatureConfig.isSupportMsgFilter is true; otherwise defaults is 0.
		    Notification_Builder.setSmallIcon(R.drawable.indicator_notify_kids_safety_care)
			.setTicker(context.getString(R.string.low_battery_ticker))
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(messageText)
			.setWhen(when)
			.setContentIntent(pendingIntent)
			.setDefaults(FeatureConfig.isSupportMsgFilter(context) ? Notification.DEFAULT_ALL : 0);
			
			Notification BatteryNotification = Notification_Builder.build();

			if (BatteryNotification != null) {
				// FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
				BatteryNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				NotificationManager Notification_Manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Notification_Manager != null) {
					// The notification is posted under the tag "ReportBattery", so its id only
					// collides with notifications that use the same tag.
					Notification_Manager
							.notify("ReportBattery",
									Integer.parseInt(bandId),
									BatteryNotification);
				}
			}
		}
		
		
	}

	@Override
	public void onWaiting(Context context, String number, boolean isFail,
			long currentTime) {
	}
}
