/*
 * Asks a band to use a given language for its sounds and handles the outcome. The constructor
 * turns a Locale into a LanguageType and packs that enum's ordinal into a seven-bit field of the
 * instruction word. toString and onUpdate read the ordinal back by indexing LanguageType.values().
 * parse only checks the header, and pack sends a fixed template with no extra tokens. Failure
 * handling matches the other setting requests: a band whose sound-locale status is WAIT is moved
 * to NORMAL, a failure is broadcast, and a toast is shown.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.LanguageType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.provider.util.BandStatus;
import com.lge.band.provider.util.StatusMachine;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class ReqSetSoundLocale extends Instruction {
	private static final String TAG = ReqSetSoundLocale.class.getSimpleName();
	private static final long OPCODE = OpCode.REQ_SET_SOUND_LOCALE;

	/**
	 * Bits 10 to 16 (0x1FC00 is 0x7F << 10) form a seven-bit field for ordinals 0 to 127.
	 */
	protected static final long MASK_SOUND_LOCALE = 0x000000000001FC00l;
	protected static final int SHIFT_SOUND_LOCALE = 10;
	protected static final int DIGITS_SOUND_LOCALE = 7; // Max 128 languages

	public ReqSetSoundLocale(int version, int idx, Locale language,
			GuardianType authorityType, Locale lang) {
		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		// The sound language goes into the word before the locale type set by setLocaleType.
		setSoundLocale(language);
		setFail(0);
		setAuthorityType(authorityType);
		setLocaleType(lang);
	}

	public ReqSetSoundLocale(Context context, String contents) {
		parse(context, contents);
	}

	private long getSoundLocale() {
		return (mInstruction & MASK_SOUND_LOCALE) >> SHIFT_SOUND_LOCALE;
	}

	public void setSoundLocale(Locale language) {
		// The stored value is the enum ordinal, so the value sent depends on the declaration order
		// of LanguageType.
		LanguageType languageType = convertLanguageType(language);

		long value = languageType.ordinal();

		// Example: ordinal 3 passes and becomes 3 << 10 = 0xC00, while an ordinal of 128 or more
		// would not fit and throws.
		if (value >= Math.pow(2, DIGITS_SOUND_LOCALE) || value < 0) {
			throw new IllegalArgumentException("SOUND_LOCALE = " + value);
		}

		mInstruction &= ~(MASK_SOUND_LOCALE);
		value = value << SHIFT_SOUND_LOCALE;
		mInstruction |= value;
	}

	@Override
	public String toString() {
		// Padded to seven binary digits: ordinal 5 prints as "0000101".
		String str = String.format("%7s",
				Long.toBinaryString(getSoundLocale())).replace(' ', '0');

		// Reverses setSoundLocale by indexing LanguageType.values() with the stored ordinal.
		str += " (" + LanguageType.values()[(int) getSoundLocale()].toString()
				+ ")";

		return toStringInfo(TAG, "SOUND_LOCALE = " + str, null);
	}

	@Override
	public boolean parse(Context context, String contents) {
		Header header = parseHeader(context, contents, OPCODE);

		// The language is not read on its own; only a header match is reported.
		return (header == null) ? false : true;
	}

	@Override
	public String pack(Context context, String phoneNumber) {
		return packContents(context, phoneNumber, R.string.tag_group, R.string.group_setting,
				R.string.req_set_sound_locale);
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
					// A non-numeric band id throws here and is caught below, so nothing is reset.
					Integer nBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						// Only a status still in WAIT is reset and reported, so a repeat call
						// stays silent.
						if (bandStatus.getSoundLocale() == BandStatus.STATUS.WAIT) {
							bandStatus.setSoundLocale(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("bandName", bandName);
							i.putExtra("settingType", SettingType.SOUND_LOCALE);
							i.putExtra("settingFailure", true);
							context.sendBroadcast(i);							
							
							ToastHeler.showToast(
											context,
											context.getString(R.string.setting_band_sound_locale_fail,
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
				// Stores the language as the string form of the enum constant decoded from the
				// word.
				DatabaseHelper.updateSoundLocale(context, phoneNumber, bandId, 
						LanguageType.values()[(int) getSoundLocale()].toString());

				// The status is reset after the database write and before the success broadcast.
				StateMachineHelper.resetStatus(context, bandId, SettingType.SOUND_LOCALE);

				Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				intent.putExtra("bandId", Long.parseLong(bandId));
				intent.putExtra("bandName", bandName);
				intent.putExtra("settingType", SettingType.SOUND_LOCALE);
				context.sendBroadcast(intent);

				ToastHeler.showToast(context, context.getString(R.string.setting_band_sound_locale, bandName));
			}
		} else {
			// A failed reply gets the same WAIT reset as a timeout, but with settingFailure false.
			StatusMachine machine = StatusMachine.getInstance(context);

			if (bandId != null) {
				try {
					Integer nBandId = Integer.valueOf(bandId);

					BandStatus bandStatus = machine.getBandStatus(nBandId);

					if (bandStatus != null) {
						if (bandStatus.getSoundLocale() == BandStatus.STATUS.WAIT) {
							bandStatus.setSoundLocale(BandStatus.STATUS.NORMAL);

							Intent i = new Intent("com.lge.band.action.SETTING_FAIL");
							i.putExtra("bandId", (long) nBandId.intValue());
							i.putExtra("bandName", bandName);
							i.putExtra("settingType", SettingType.SOUND_LOCALE);
							i.putExtra("settingFailure", false);
							context.sendBroadcast(i);							
							
							ToastHeler
									.showToast(
											context,
											context.getString(R.string.setting_band_sound_locale_fail,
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
