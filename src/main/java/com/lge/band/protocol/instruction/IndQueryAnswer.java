/*
 * Carries the auto-answer on/off flag and the band's sound language as one instruction. The flag
 * uses the inherited on/off logic, while the language is kept as a LanguageType ordinal in a
 * seven-bit field of the shared mInstruction word. pack turns both into the text payload; when the
 * exchange succeeds, onUpdate saves each setting, resets its status in StateMachineHelper and
 * announces it with a broadcast and a toast.
 */
package com.lge.band.protocol.instruction;

import android.content.Context;
import android.content.Intent;

import com.lge.band.R;
import com.lge.band.protocol.GuardianType;
import com.lge.band.protocol.LanguageType;
import com.lge.band.protocol.SettingType;
import com.lge.band.protocol.db.DatabaseHelper;
import com.lge.band.utils.ToastHeler;

import java.util.Locale;

public class IndQueryAnswer extends InstructionSetOnOff {

	private static final String TAG = "IndQueryAnswer";
	private static final long OPCODE = OpCode.IND_QUERY_ANSWER;

	/**
	 * Sound language occupies bits 13 to 19 of mInstruction, holding values 0 to 127.
	 */
	protected static final int SHIFT_SOUND_LOCALE = 13;
	protected static final long MASK_SOUND_LOCALE = 0x7F << SHIFT_SOUND_LOCALE;
	protected static final int DIGITS_SOUND_LOCALE = 7;

	public IndQueryAnswer(int version, int idx, boolean on, Locale soundLocale, GuardianType type, Locale localeType) {
		super();

		setVersion(version);
		setIdx(idx);
		setOpCode(OPCODE);
		setOn(on);
		setSoundLocale(soundLocale);
		setFail(0);
		setAuthorityType(type);
		setLocaleType(localeType);
	}

	public IndQueryAnswer(Context context, String contents) {
		super();
		parse(context, contents);
	}

	@Override
	public String toString() {
		String value;
		String ret = super.toString();
		// Zero-padded to seven digits, e.g. ordinal 3 prints 0000011, then mapped back to a locale
		// name.
		value = String.format("%7s", Long.toBinaryString(getSoundLocale())).replace(' ', '0');
		value += " (" + convertLocaleType(LanguageType.values()[(int) getSoundLocale()]) + ")";
		ret += "\nSOUND LANGUAGE = " + value;
		return toStringInfo(TAG, ret, null);
	}


	private long getSoundLocale() {
		// Masks away the other fields, then shifts down, so the result is the bare ordinal.
		return (mInstruction & MASK_SOUND_LOCALE) >> SHIFT_SOUND_LOCALE;
	}

	public void setSoundLocale(Locale l) {
		long value;

		value = convertLanguageType(l).ordinal();
		// Any ordinal of 128 or more would not fit the seven-bit field.
		if (value >= (1 << DIGITS_SOUND_LOCALE) || value < 0) {
			throw new IllegalArgumentException("SOUND_LOCALE = " + value);
		}
		// Clears the old field first so a new language never ORs into stale bits; ordinal 3
		// becomes 3 << 13 = 24576.
		mInstruction = (mInstruction & ~MASK_SOUND_LOCALE) | (value << SHIFT_SOUND_LOCALE);
	}

	@Override
	public boolean parse(Context context, String contents) {
		// Only the header is checked; no payload beyond it is read here.
		Header header = parseHeader(context, contents, OPCODE);
		return (header != null);
	}

	@Override
	public String pack(Context context, String to) {
		// Payload is T or F for the answer flag followed by the language enum name.
		return packContents(context, to, R.string.tag_group, R.string.group_setting, R.string.ind_query_answer, isOn() ? "T" : "F", LanguageType.values()[(int) getSoundLocale()].toString());
	}

	@Override
	public void onReceived(Context context, String number, long date, String contents) {
		return;
	}

	@Override
	public void onUpdate(Context context, String number, boolean success, long date, String contents, Object data) {
		// On failure, or when the number matches no band, nothing is saved or announced.
		if (success) {
			String bandId;
			String bandName;
			bandId = DatabaseHelper.getBandId(context, number);
			bandName = DatabaseHelper.getBandName(context, number);
			if (bandId != null) {
				// Save answer on/off
				DatabaseHelper.updateAnswer(context, number, bandId, isOn());
				StateMachineHelper.resetStatus(context, bandId, SettingType.ANSWER_ON_OFF);

				Intent intent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				// bandId must be numeric text, or Long.parseLong throws.
				intent.putExtra("bandId", Long.parseLong(bandId));
				intent.putExtra("bandName", bandName);
				intent.putExtra("settingType", SettingType.ANSWER_ON_OFF);
				context.sendBroadcast(intent);

				if (isOn()) {
					ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_on, bandName));
				} else {
					ToastHeler.showToast(context, context.getString(R.string.setting_band_answer_off, bandName));
				}

				// The sound setting repeats the same save, reset, broadcast and toast steps, so
				// one successful reply yields two broadcasts and two toasts.
				DatabaseHelper.updateSoundLocale(context, number, bandId, LanguageType.values()[(int) getSoundLocale()].toString());
				StateMachineHelper.resetStatus(context, bandId, SettingType.SOUND_LOCALE);

				Intent soundIntent = new Intent("com.lge.band.action.SETTING_SUCCESS");
				soundIntent.putExtra("bandId", Long.parseLong(bandId));
				soundIntent.putExtra("bandName", bandName);
				soundIntent.putExtra("settingType", SettingType.SOUND_LOCALE);
				context.sendBroadcast(soundIntent);

				ToastHeler.showToast(context, context.getString(R.string.setting_band_sound_locale, bandName));
			}
		}
	}

	@Override
	public void onWaiting(Context context, String number, boolean sendFail, long wait) {
	}

	@Override
	public void onSend(Context context, String to, boolean success) {
	}
}
