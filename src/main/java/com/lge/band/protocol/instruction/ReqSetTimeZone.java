/*
 * Builds and handles the request that sets a band's time zone and summer-time flag. The
 * constructor keeps summer time in the inherited on/off state and turns the zone id into a
 * whole-minute GMT offset, which pack sends as the message value. onUpdate saves the result on
 * success and clears a pending WAIT status on failure. onWaiting does the same clearing when the
 * wait fails or runs out.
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
import com.lge.band.settings.TimeZoneUtil;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetTimeZone extends InstructionSetOnOff {

	private static final String TAG = ReqSetTimeZone.class.getSimpleName();
	private static final long OPCODE = OpCode.REQ_SET_TIME_ZONE;
	private String mTimeZoneId;
	private String mGmtOffset;

	/**
	 * The fail field starts at 0, and setTimeZoneId fills both the id and the offset that pack and
	 * onUpdate read.
	 */
	public ReqSetTimeZone(int version, int idx, String timeZoneId, 
							int summerTimeSet, GuardianType authorityType, Locale localeType) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setSummerTimeOn(summerTimeSet);
		setFail(0L);
		setAuthorityType(authorityType);
		setLocaleType(localeType);
		setTimeZoneId(timeZoneId);
	}
	
	/**
	 * The parse result is dropped, and this path never calls setTimeZoneId, so the zone id and the
	 * offset stay null here.
	 */
	public ReqSetTimeZone(Context context, String str) {
		parse(context, str);
	}
	
	@Override
	public String toString() {
		String summerTimeSetStr = String.format("%1s", Long.toBinaryString(getOnOff())).replace(' ', '0');
		summerTimeSetStr += " (" + getSummerTimeOn() + ")";
		return toStringInfo(TAG, 
				"SUMMER TIME SET = " + summerTimeSetStr + "\n" 
				+ "TIME ZONE ID = " + getTimeZoneId() + "\n" 
				+ "GMT OFFSET = " + getGmtOffset(),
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
		// The zone id itself is not packed; only the offset string is passed as the value.
		return packContents(context, number, R.string.tag_group, R.string.group_setting, R.string.req_set_time_zone, getGmtOffset());
	}
	
	// Stores the zone id and its offset from GMT in minutes
	private void setTimeZoneId(String id) {
		TimeZoneUtil tzu = TimeZoneUtil.getInstance();
		mTimeZoneId = id;
		// Dividing by 60,000 turns a millisecond offset into minutes by integer division, e.g.
		// 32,400,000 gives "540" and -12,600,000 gives "-210".
		mGmtOffset = Integer.toString(tzu.getOffset(id) / (60 * 1000));
	}
	
	private String getTimeZoneId() {
		return mTimeZoneId;
	}
	
	private String getGmtOffset() {
		return mGmtOffset;
	}
	
	private void setSummerTimeOn(int onOffValue) {
		boolean onOff = false;
		// Only the value 1 turns summer time on; 0, 2 or any other value leaves it off.
		if (onOffValue == 1) {
			onOff = true;
		}
		setOn(onOff);
	}
	
	private boolean getSummerTimeOn(){
		return isOn();
	}

	@Override
	public void onReceived(Context context, String number, long sendDate, String contents) {
	}

	@Override
	public void onSend(Context context, String number, boolean isSuccess) {
		ToastHeler.showToast(context, context.getString(R.string.setting_request_set_feature));
	}

	@Override
	public void onUpdate(Context context, String number, boolean isSuccess, long sendDate, String contents, Object userData) {
		// Both lookups use the phone number; when the band id is null, neither branch below does
		// anything.
		String bandId = DatabaseHelper.getBandId(context, number);
		String bandName = DatabaseHelper.getBandName(context, number);
		if (isSuccess) {
			if (bandId != null) {
				// Success saves the summer-time flag and the zone id, then resets the time-zone
				// setting status before SETTING_SUCCESS is broadcast.
				DatabaseHelper.updateTimeZone(context, number, bandId, getSummerTimeOn(), getTimeZoneId());
                StateMachineHelper.resetStatus(context, bandId, SettingType.TIME_ZONE);
				Intent sendIntent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				sendIntent.putExtra("bandId", Long.parseLong(bandId));
				sendIntent.putExtra("settingType", SettingType.TIME_ZONE);
				context.sendBroadcast(sendIntent);
				ToastHeler.showToast(context, context.getString(R.string.setting_time_zone_success, bandName));
			}
		} else {
			StatusMachine statusMachine = StatusMachine.getInstance(context);
			if (bandId != null) {
				try {
					Integer integerBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = statusMachine.getBandStatus(integerBandId);
					if (bandStatus != null) {
						// Only a WAIT status is reset to NORMAL and reported, so whichever of
						// onUpdate and onWaiting runs first sends the failure and the other skips
						// it.
						if (bandStatus.getTimeZone() == BandStatus.STATUS.WAIT) {
							bandStatus.setTimeZone(BandStatus.STATUS.NORMAL);
							Intent errorIntent = new Intent("com.lge.band.action.SETTING_FAIL");
							errorIntent.putExtra("bandId", (long)integerBandId);
							errorIntent.putExtra("settingType", SettingType.TIME_ZONE);
							// settingFailure is false for a failed response here and true for a
							// failed or expired wait in onWaiting.
							errorIntent.putExtra("settingFailure", false);
							context.sendBroadcast(errorIntent);
							ToastHeler.showToast(context, context.getString(R.string.setting_time_zone_fail, bandName));
						}
					}
				} catch (NumberFormatException e) {
					// A non-numeric band id is logged, and the status is left unchanged.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onWaiting(Context context, String number, boolean waitFailed, long waitTime) {
		// Waits that still have time left are ignored; only a failed wait or one that reached zero
		// counts as a failure.
		if (waitFailed || waitTime == 0) {
			StatusMachine statusMachine = StatusMachine.getInstance(context);
			String bandId = DatabaseHelper.getBandId(context, number);
			String bandName = DatabaseHelper.getBandName(context, number);
			if (bandId != null) {
				try {
					Integer integerBandId = Integer.valueOf(bandId);
					BandStatus bandStatus = statusMachine.getBandStatus(integerBandId);
					if (bandStatus != null) {
						if (bandStatus.getTimeZone() == BandStatus.STATUS.WAIT) {
							bandStatus.setTimeZone(BandStatus.STATUS.NORMAL);
							Intent errorIntent = new Intent("com.lge.band.action.SETTING_FAIL");
							errorIntent.putExtra("bandId", (long)integerBandId);
							// Unlike the failure broadcast in onUpdate, this one also carries the
							// band name.
							errorIntent.putExtra("bandName", bandName);
							errorIntent.putExtra("settingType", SettingType.TIME_ZONE);
							errorIntent.putExtra("settingFailure", true);
							context.sendBroadcast(errorIntent);
							ToastHeler.showToast(context, context.getString(R.string.setting_time_zone_fail, bandName));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
