/*
 * Asks a band to turn its ringtone on or off and handles the outcome. The on/off state lives in
 * the instruction word managed by InstructionSetOnOff, and pack chooses one of two message
 * templates from it; parse only checks the header. On a successful reply, onUpdate stores the new
 * state for the band found by phone number, resets its tracked status and broadcasts success. A
 * failed reply, a send failure or a timeout instead moves the band's ringtone status from WAIT
 * back to NORMAL, broadcasts a failure and shows a toast.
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

public class ReqSetRingtone extends InstructionSetOnOff {
	private static final String TAG = ReqSetRingtone.class.getSimpleName();
	private static final long OPCODE = OpCode.REQ_SET_RINGTONE;

	public ReqSetRingtone(int version, int idx, boolean on,
			GuardianType authorityType, Locale lang) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setOn(on);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(lang);
	}

	public ReqSetRingtone(Context context, String contents) {
		parse(context, contents);
	}

	@Override
	public String toString() {
		return toStringInfo(TAG, super.toString(), null);
	}

	@Override
	public boolean parse(Context context, String contents) {
		// There is no payload beyond the header.
		Header header = parseHeader(context, contents, OPCODE);

		return (header == null) ? false : true;
	}

	@Override
	public String pack(Context context, String phoneNumber) {
		// The template alone carries the setting; no extra tokens follow.
		return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting, 
				(isOn()) ? R.string.req_set_ringtone_on : R.string.req_set_ringtone_off);
	}

	@Override
	public void onSend(Context context, String phoneNumber, boolean isSuccess) {
		// Shown regardless of isSuccess.
		ToastHeler.showToast(context,
				context.getString(R.string.setting_request_set_feature));
	}

	@Override
	public void onReceived(Context context, String phoneNumber, long date,
			String message) {

	}

	@Override
	public void onWaiting(Context context, String phoneNumber, boolean sendFail, long untilFinished) {
		// Reacts only to a failed send or an expired wait.
		if (sendFail || (untilFinished == 0)) {
			StatusMachine machine = StatusMachine.getInstance(context);
			String bandId = DatabaseHelper.getBandId(context, phoneNumber);
			String bandName = DatabaseHelper.getBandName(context, phoneNumber);

			if (bandId != null) {
				try {
					// Band ids are stored as strings. A non-numeric id throws
					// NumberFormatException, which is caught below, and then nothing is reset or
					// broadcast.
					Integer nBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						// Only a status still in WAIT is reset and reported, so a repeat call
						// after the reset stays silent.
						if (bandStatus.getRingtone() == BandStatus.STATUS.WAIT) {
							bandStatus.setRingtone(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("bandName", bandName);
							i.putExtra("settingType", SettingType.RINGTONE_ON_OFF);
							// true marks a failure from sending or a timeout; onUpdate sends false
							// for a failed reply.
							i.putExtra("settingFailure", true);
							context.sendBroadcast(i);

							ToastHeler
									.showToast(
											context,
											context.getString(R.string.setting_band_ringtone_fail,
													bandName));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onUpdate(Context context, String phoneNumber, boolean isSuccess, long date, String message, Object extra) {
		String bandId = DatabaseHelper.getBandId(context, phoneNumber);
		String bandName = DatabaseHelper.getBandName(context, phoneNumber);

		if (isSuccess) {
			if (bandId != null) {
				// Persists isOn() under this band's id before the status reset and the success
				// broadcast.
				DatabaseHelper.updateRingtone(context, phoneNumber, bandId, isOn());

				StateMachineHelper.resetStatus(context, bandId, SettingType.RINGTONE_ON_OFF);

				Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				intent.putExtra("bandId", Long.parseLong(bandId));
				intent.putExtra("settingType", SettingType.RINGTONE_ON_OFF);
				context.sendBroadcast(intent);

				if (isOn()) {
					ToastHeler.showToast(context, context.getString(R.string.setting_band_ringtone_on, bandName));
				} else {
					ToastHeler.showToast(context, context.getString(R.string.setting_band_ringtone_off, bandName));
				}
			}
		} else {
			// Same WAIT-to-NORMAL reset as onWaiting, but the failure broadcast carries
			// settingFailure false.
			StatusMachine machine = StatusMachine.getInstance(context);

			if (bandId != null) {
				try {
					Integer nBandId = Integer.valueOf(bandId);
					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						if (bandStatus.getRingtone() == BandStatus.STATUS.WAIT) {
							bandStatus.setRingtone(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("settingType", SettingType.RINGTONE_ON_OFF);
							i.putExtra("settingFailure", false);
							context.sendBroadcast(i);
							
							ToastHeler
									.showToast(
											context,
											context.getString(R.string.setting_band_ringtone_fail,
													bandName));
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
