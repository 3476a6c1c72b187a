/*
 * Static helpers that convert between stored setting values and protocol types, and write the
 * O'Clock and effect-sound preferences that SettingRetryActivity reads back under the same keys.
 * Days of the week travel as a seven-character string that starts with Monday, where '1' marks a
 * selected day. Intervals come either as minutes or as a code from 1 to 3. Sound languages are
 * strings whose characters 0–1 and 3–4 form the language and country.
 */
package com.lge.band.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lge.band.BandSharedPreference;
import com.lge.band.R;
import com.lge.band.protocol.DayType;
import com.lge.band.protocol.EffectSoundType;
import com.lge.band.protocol.IntervalType;

import java.util.ArrayList;
import java.util.Locale;

public class SettingUtils {
	/**
	 * Pads each part to two digits with no separator: (9, 5) gives "0905" and (14, 30) gives
	 * "1430". Negative values are still prefixed, so -1 becomes "0-1".
	 */
	public static String getStringTimeFromHourMinutes(int h, int m) {
		StringBuilder sb = new StringBuilder();
		if (h < 10) {
			sb.append("0");
			sb.append(h);
		} else {
			sb.append(h);
		}

		if (m < 10) {
			sb.append("0");
			sb.append(m);
		} else {
			sb.append(m);
		}

		return sb.toString();
	}

	public static IntervalType getIntervalTypeFromDuration(int duration) {
		IntervalType newIntervalType;

		// Only 15, 30 and 60 map exactly. Any other duration, including 0, falls back to
		// EVERY_15MIN.
		switch (duration) {
		case 15:
			newIntervalType = IntervalType.EVERY_15MIN;
			break;
		case 30:
			newIntervalType = IntervalType.EVERY_30MIN;
			break;
		case 60:
			newIntervalType = IntervalType.EVERY_60MIN;
			break;
		default:
			newIntervalType = IntervalType.EVERY_15MIN;
			break;
		}

		return newIntervalType;
	}

	public static IntervalType getIntervalTypeFromInt(int duration) {
		IntervalType newIntervalType;

		// Codes 1, 2 and 3 map to 15, 30 and 60 minutes. Any other code falls back to EVERY_15MIN.
		switch (duration) {
		case 1:
			newIntervalType = IntervalType.EVERY_15MIN;
			break;
		case 2:
			newIntervalType = IntervalType.EVERY_30MIN;
			break;
		case 3:
			newIntervalType = IntervalType.EVERY_60MIN;
			break;
		default:
			newIntervalType = IntervalType.EVERY_15MIN;
			break;
		}

		return newIntervalType;
	}

	public static ArrayList<DayType> getDayType(String dayOfWeek) {
		ArrayList<DayType> mDayOfWeek = new ArrayList<DayType>();

		// A null or empty string, or one whose length is not 7, yields an empty list. Any
		// character other than '1' means not selected. For example, "1111100" gives MON to FRI in
		// that order.
		if (!TextUtils.isEmpty(dayOfWeek) && dayOfWeek.length() == 7) {
			char[] week = dayOfWeek.toCharArray();

			if (week[0] == '1')
				mDayOfWeek.add(DayType.MON);

			if (week[1] == '1')
				mDayOfWeek.add(DayType.TUE);

			if (week[2] == '1')
				mDayOfWeek.add(DayType.WED);

			if (week[3] == '1')
				mDayOfWeek.add(DayType.THU);

			if (week[4] == '1')
				mDayOfWeek.add(DayType.FRI);

			if (week[5] == '1')
				mDayOfWeek.add(DayType.SAT);

			if (week[6] == '1')
				mDayOfWeek.add(DayType.SUN);
		}

		return mDayOfWeek;
	}

	public static String getStringFromDayType(ArrayList<DayType> dayType) {
		// Inverse of getDayType. A null list yields "0000000", and duplicate entries set the same
		// position twice.
		char[] week = "0000000".toCharArray();

		if (dayType != null) {
			if (dayType.contains(DayType.MON))
				week[0] = '1';

			if (dayType.contains(DayType.TUE))
				week[1] = '1';

			if (dayType.contains(DayType.WED))
				week[2] = '1';

			if (dayType.contains(DayType.THU))
				week[3] = '1';

			if (dayType.contains(DayType.FRI))
				week[4] = '1';

			if (dayType.contains(DayType.SAT))
				week[5] = '1';

			if (dayType.contains(DayType.SUN))
				week[6] = '1';
		}

		StringBuilder sb = new StringBuilder();
		sb.append(week);
		return sb.toString();
	}

	public static EffectSoundType getEffectSoundTypeFromName(String name) {
		EffectSoundType effectSoundType = EffectSoundType.DEFAULT;
		// Matching is exact and case-sensitive. A null, empty or unmatched name keeps DEFAULT.
		if (!TextUtils.isEmpty(name)) {
			if (name.equals(EffectSoundType.EFFECT_ONE.name())) {
				effectSoundType = EffectSoundType.EFFECT_ONE;
			} else if (name.equals(EffectSoundType.EFFECT_TWO.name())) {
				effectSoundType = EffectSoundType.EFFECT_TWO;
			} else if (name.equals(EffectSoundType.EFFECT_TIME.name())) {
				effectSoundType = EffectSoundType.EFFECT_TIME;
			}
		}

		return effectSoundType;
	}

	public static void writeOClockSettingData(Context context, String daysOfWeek, int startHour, int startMin,
			int endHour, int endMin, boolean onOff) {
		SharedPreferences pref = BandSharedPreference.get(context);

		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("OClockOnOff", onOff);
		edit.putString("OClockDaysOfWeek", daysOfWeek);
		edit.putInt("OClockStartHour", startHour);
		edit.putInt("OClockStartMin", startMin);
		edit.putInt("OClockEndHour", endHour);
		edit.putInt("OClockEndMin", endMin);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		edit.apply();
	}

	public static void writeEffectSoundSettingData(Context context, String effectSoundType, boolean onOff) {
		SharedPreferences pref = BandSharedPreference.get(context);

		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean("effectSoundOnOff", onOff);
		edit.putString("effectSoundType", effectSoundType);
		edit.apply();
	}

	/**
	 * @param isVolumeUp The Volume Up
	 * @return SettingSummaryResourceId
	 */
	public static int getVolumeSettingSummary(boolean isVolumeUp) {
		return (isVolumeUp ? R.string.volume_setting_up : R.string.volume_setting_down);
	}

	/**
	 * @param lan string of Language
	 * @return Display Name exactly displayed Language
	 */
	public static String getSoundLanguageSummary(String lan) {
		// Uses the same "ll_CC" layout as setSoundLocale, and throws if the string is shorter than
		// five characters. The name is rendered in its own language, so "en_US" gives "English
		// (United States)".
		Locale locale = new Locale(lan.substring(0, 2), lan.substring(3, 5));
		return locale.getDisplayName(locale);
	}
}
