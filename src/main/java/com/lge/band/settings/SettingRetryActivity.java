/*
 * Shows a dialog for one band setting that did not complete, using the band id, band name and
 * setting type passed in the launching intent. Which dialog appears depends on the retry flag kept
 * for that setting in the shared StatusMachine. When the flag is unset, the user may retry: the
 * stored setting row is re-read, the matching command is resent, that setting is marked WAIT and
 * the flag is set. When the flag is already set, a failure dialog clears it instead. A
 * SETTING_SUCCESS broadcast for the same band and setting closes the activity early.
 */
package com.lge.band.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.lge.band.BandActivity;
import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.protocol.Command;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.VolumeType;
import com.lge.band.provider.info.BandContract;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.DatabaseUtils;

import java.util.Locale;

public class SettingRetryActivity extends BandActivity {
	private Context mContext;
	private String mBandName;
	private long mBandId;
	/**
	 * Compared with the setting type in each success broadcast, so only a success for this exact
	 * setting closes the screen.
	 */
	private SettingType mSettingType;
	private StatusMachine mStatusMachine;
	/**
	 * Kept so onDestroy can dismiss a dialog that is still showing when the activity goes away.
	 */
	private AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		Intent intent = getIntent();
		mBandId = intent.getLongExtra("bandId", -1);
		mBandName = intent.getStringExtra("bandName");
		mSettingType = (SettingType) intent.getSerializableExtra("settingType");

		// -1 is the default when the extra is missing. Returning here skips registering the
		// receiver, which is why onDestroy checks the same condition before unregistering.
		if (mBandId == -1) {
			finish();
			return;
		}

		mStatusMachine = StatusMachine.getInstance(mContext);
		showUnavailableDialog(mBandId, mSettingType);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lge.band.action.SETTING_SUCCESS");
		registerReceiver(mSuccessReceiver, filter);
	}

	/**
	 * The retry flag decides between two stages. Suppose the flag is false: the retry dialog
	 * shows, and pressing retry sets the flag to true in setSettingData. On a later launch for the
	 * same band and setting, the flag is true, so the fail dialog shows, and pressing OK resets
	 * the flag to false.
	 */
	private void showUnavailableDialog(final long bandId, final SettingType settingType) {
		BandStatus bandStatus = mStatusMachine.getBandStatus(bandId);

		boolean isRetry = bandStatus.isRetrySetting(settingType);
		if (!isRetry) {
			showRetryDialog(bandId, settingType);
		} else {
			showFailDialog(bandId, settingType);
		}
	}

	private void showRetryDialog(final long bandId, final SettingType settingType) {
		String info = getBandSettingInfo(bandId, settingType);

		String incomplete_desc = getIncompleteDescription(settingType, info);
		// Not cancelable, so back or an outside touch cannot close it; both buttons end by
		// finishing the activity.
		mDialog = new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(incomplete_desc).setCancelable(false)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The retry work is only posted to mHandler here, so it runs after this
						// click returns. Calling finish() straight after does not remove the
						// posted runnable.
						retrySettings(bandId, mContext, settingType);
						finish();
					}
				}).create();

		mDialog.show();
	}

	private String getIncompleteDescription(SettingType settingType, String info) {
		String incomplete_desc;
		// The battery message takes no arguments, while every other type formats the band name and
		// the setting label into the shared incomplete message.
		if (settingType == SettingType.BATTERY_LEVEL) {
			incomplete_desc = mContext.getResources().getString(R.string.settings_incomplete_battery_desc);
		} else {
			incomplete_desc = mContext.getResources().getString(R.string.settings_incomplete_desc, mBandName, info);
		}
		return incomplete_desc;
	}

	private void showFailDialog(final long bandId, final SettingType settingType) {
		String info = getBandSettingInfo(bandId, settingType);

		mDialog = new AlertDialog.Builder(this).setTitle(R.string.note).setMessage(//
				mContext.getResources().getString(R.string.settings_fail_desc, mBandName, info)).setCancelable(false)
				.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BandStatus bandStatus = mStatusMachine.getBandStatus(bandId);
						// Resets the flag, so the next incomplete report for this setting offers a
						// retry again instead of the failure.
						bandStatus.setRetrySetting(settingType, false);
						finish();
					}
				}).create();

		mDialog.show();
	}

	/**
	 * Maps the setting type to a localized label for the dialog text. Any type not listed keeps
	 * the literal "unknown". LOCATION_REMINDER and TIME_ZONE get labels here but have no branch in
	 * setSettingData, so retrying them only sets the retry flag.
	 */
	private String getBandSettingInfo(final long bandId, final SettingType settingType) {
		StringBuffer info = new StringBuffer();
		String type = "unknown";

		if (settingType.equals(SettingType.LOCATION_REMINDER)) {
			type = mContext.getResources().getString(R.string.location_reminders);
		} else if (settingType.equals(SettingType.ALLOW_CALLS)) {
			type = mContext.getResources().getString(R.string.decline_calls);
		} else if (settingType.equals(SettingType.RINGTONE_ON_OFF)) {
			type = mContext.getResources().getString(R.string.ringtone_on_off);
		} else if (settingType.equals(SettingType.O_CLOCK_ON_OFF)) {
			type = mContext.getResources().getString(R.string.o_clock_setting);
		} else if (settingType.equals(SettingType.EFFECT_SOUND_ON_OFF)) {
			type = mContext.getResources().getString(R.string.effect_sound_on_off);
		} else if (settingType.equals(SettingType.VOLUME)) {
			type = mContext.getResources().getString(R.string.volume_setting);
		} else if (settingType.equals(SettingType.BATTERY_LEVEL)) {
			type = mContext.getResources().getString(R.string.verify_battery);
		} else if (settingType.equals(SettingType.POWER_OFF)) {
			type = mContext.getResources().getString(R.string.power_off);
		} else if (settingType.equals(SettingType.ANSWER_ON_OFF)) {
			type = mContext.getResources().getString(R.string.auto_connect_call);
		} else if (settingType.equals(SettingType.SOUND_LOCALE)) {
			type = mContext.getResources().getString(R.string.sound_locale);
		} else if (settingType.equals(SettingType.TIME_ZONE)) {
			type = mContext.getResources().getString(R.string.time_zone);
		}

		info.append(type);
		return info.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the guard in onCreate: the receiver exists only when a valid band id was given.
		if (mBandId != -1) {
			unregisterReceiver(mSuccessReceiver);
		}

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	private BroadcastReceiver mSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lge.band.action.SETTING_SUCCESS".equals(intent.getAction())) {
				long bandId = intent.getLongExtra("bandId", -1);
				SettingType settingType = (SettingType) intent.getSerializableExtra("settingType");

				// Both the band id and the setting type must match. A success for a different
				// setting on the same band leaves this dialog open.
				if (mBandId == bandId && mSettingType == settingType) {
					finish();
				}
			}
		}
	};

	/**
	 * Created during construction on the main thread, so posted runnables run on the main looper.
	 */
	Handler mHandler = new Handler();

	private void retrySettings(final long bandId, final Context context, final SettingType settingType) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Cursor cursor = null;
				try {
					// Reads the setting data rows for this band. Only the first row is used.
					cursor = context.getContentResolver().query(
							BandContract.Data.CONTENT_URI,
							DatabaseUtils.SETTINGS_PROJECTION,
							"mimetype=? AND band_id=?",
							new String[] { "vnd.lge.cursor.item/setting", Long.toString(bandId) }, null);

					// When no row matches, no command is sent and the retry flag is left
					// unchanged.
					if (cursor.moveToFirst()) {
						setSettingData(bandId, context, settingType, cursor);
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			};

			private void setSettingData(final long bandId, final Context context, final SettingType settingType,
					Cursor cursor) {
				// The band number column is the key that every Command request below is sent with.
				final String keyText = cursor.getString(DatabaseUtils.SETTINGS_BAND_NUMBER_INDEX);
				if (settingType == SettingType.RINGTONE_ON_OFF) {
					setRingtone(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setRingtone(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.ALLOW_CALLS) {
					setAllowToCall(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setAllowCall(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.O_CLOCK_ON_OFF) {
					setOClock(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setOClockSetting(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.EFFECT_SOUND_ON_OFF) {
					setEffectSound(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setEffectSound(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.VOLUME) {
					setVolume(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setVolume(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.BATTERY_LEVEL) {
					setBattery(context, keyText);
					mStatusMachine.getBandStatus(bandId).setBatteryLevel(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.POWER_OFF) {
					setPowerOff(context, keyText);
					mStatusMachine.getBandStatus(bandId).setPowerOff(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.ANSWER_ON_OFF) {
					setAutoCallAccept(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setAutoCallAccept(BandStatus.STATUS.WAIT);
				} else if (settingType == SettingType.SOUND_LOCALE) {
					setSoundLocale(context, cursor, keyText);
					mStatusMachine.getBandStatus(bandId).setSoundLocale(BandStatus.STATUS.WAIT);
				}

				// Set after every branch, including types that have no branch, so the next launch
				// for this setting shows the fail dialog.
				mStatusMachine.getBandStatus(bandId).setRetrySetting(settingType, true);
			}
		}, 0);
	}

	private void setSoundLocale(Context context, Cursor cursor, String keyText) {
		SharedPreferences pref = BandSharedPreference.get(mContext);
		// A saved preference takes priority, and the stored column is only the default. The value
		// must look like "en_US": characters 0–1 give the language and 3–4 give the country. A
		// shorter string throws StringIndexOutOfBoundsException.
		String locale = pref.getString("soundLocale", cursor.getString(DatabaseUtils.SETTINGS_SOUND_LOCALE_INDEX));
		Locale soundLocale = new Locale(locale.substring(0, 2), locale.substring(3, 5));

		Command.requestSetSoundLocale(context, keyText, soundLocale);
	}

	private void setAutoCallAccept(Context context, Cursor cursor, String keyText) {
		boolean settedValue = true;
		// A stored 1 maps to false, and any other value, 0 included, maps to true.
		if (cursor.getInt(DatabaseUtils.SETTINGS_AUTO_CALL_INDEX) == 1) {
			settedValue = false;
		}

		Command.requestSetAnswer(context, keyText, settedValue);
	}

	private void setPowerOff(Context context, String keyText) {
		Command.requestPowerOff(context, keyText);

		// The broadcast carries no extras, so its receivers get no band id or key.
		Intent intent = new Intent("com.lge.band.action.RETRY_POWER_OFF");
		context.sendBroadcast(intent);
	}

	private void setBattery(Context context, String keyText) {
		Command.requestReportBattery(context, keyText);
	}

	private void setVolume(Context context, Cursor cursor, String keyText) {
		VolumeType volumeType;
		// A stored 1 selects INDOOR, and any other value selects OUTDOOR.
		if (cursor.getInt(DatabaseUtils.SETTINGS_VOLUME_INDEX) == 1) {
			volumeType = VolumeType.INDOOR;
		} else {
			volumeType = VolumeType.OUTDOOR;
		}

		Command.requestSetVolume(context, keyText, volumeType);
	}

	private void setEffectSound(Context context, Cursor cursor, String keyText) {
		boolean defaultOnOff = true;
		// The column only sets the default on/off. Saved preferences override it, and an unknown
		// saved type name becomes DEFAULT.
		if (cursor.getInt(DatabaseUtils.SETTINGS_EFFECT_SOUND_INDEX) == 1) {
			defaultOnOff = false;
		}

		SharedPreferences pref = BandSharedPreference.get(mContext);
		boolean onOff = pref.getBoolean("effectSoundOnOff", defaultOnOff);
		String soundTypeName = pref.getString("effectSoundType", EffectSoundType.DEFAULT.name());
		EffectSoundType soundType = SettingUtils.getEffectSoundTypeFromName(soundTypeName);

		Command.requestSetEffectSound(context, keyText, onOff, soundType, true);
	}

	private void setOClock(Context context, Cursor cursor, String keyText) {
		boolean defaultOnOff = true;
		if (cursor.getInt(DatabaseUtils.SETTINGS_O_CLOCK_SETTING_INDEX) == 1) {
			defaultOnOff = false;
		}

		SharedPreferences pref = BandSharedPreference.get(mContext);
		boolean onOff = pref.getBoolean("OClockOnOff", defaultOnOff);
		// Without saved values, the window runs from 09:00 to 21:00 on "1111100", which getDayType
		// reads as Monday to Friday.
		int sh = pref.getInt("OClockStartHour", 9);
		int sm = pref.getInt("OClockStartMin", 0);
		int eh = pref.getInt("OClockEndHour", 21);
		int em = pref.getInt("OClockEndMin", 0);
		String days = pref.getString("OClockDaysOfWeek", "1111100");

		Command.requestSetOClock(context, keyText, SettingUtils.getDayType(days), sh, sm, eh, em, onOff, true);
	}

	private void setAllowToCall(Context context, Cursor cursor, String keyText) {
		boolean onOff = true;
		// Same inversion as the other toggles: a stored 1 sends false.
		if (cursor.getInt(DatabaseUtils.SETTINGS_CALL_FROM_BAND_INDEX) == 1) {
			onOff = false;
		}

		Command.requestSetDial(context, keyText, onOff);
	}

	private void setRingtone(Context context, Cursor cursor, String keyText) {
		boolean onOff = true;
		// A stored 1 sends false, and any other value sends true.
		if (cursor.getInt(DatabaseUtils.SETTINGS_RINGTON_OF_BAND_INDEX) == 1) {
			onOff = false;
		}

		Command.requestSetRingtone(context, keyText, onOff);
	}
}
