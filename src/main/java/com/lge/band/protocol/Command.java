/*
 * Builds band protocol messages as service Intents and sends them. Each static method maps to one
 * action string marked REQ, RES or IND, and puts the target number and its own extras under fixed
 * string keys. Every method outside the nested Test class first returns false when the context is
 * null or the number is null or empty; a few also check passwords, clock times or the day list.
 * Each then gets a "wait" extra from FeatureConfig.getWaitTime, pins the Intent to the caller's
 * own package, starts the service, logs the Intent and returns true. No state is shared between
 * calls apart from the log tag, so the methods can be called in any order, and true only means
 * that startService was called.
 */
package com.lge.band.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lge.band.protocol.config.FeatureConfig;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The action strings and extra keys are literals repeated in each method, not shared constants.
 * The service that handles these Intents must read exactly the same spellings, so renaming a key
 * here without changing that reader silently drops the value.
 */
public class Command {
	private final static String TAG = "Command";

	/**
	 * Sends only the number and the wait value. The ComponentName that startService returns is
	 * ignored, so a true result does not show that any service matched or handled the Intent.
	 */
	public static boolean reqCheckVersion(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_CHECK_VERSION");
		intent.putExtra("number", number);
		// The third argument is false here, as in every method except requestRegisterPrimary and
		// responseRegisterPrimary, which pass true.
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		// setPackage limits delivery to services in this app's own package, so a service in
		// another installed app that declares the same action is not started. Recent Android
		// releases also throw IllegalArgumentException from startService for an Intent with
		// neither a component nor a package set.
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "reqCheckVersion() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Carries the same extras as reqCheckVersion, so only the RES action tells a receiver that
	 * this Intent is the reply.
	 */
	public static boolean resCheckVersion(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_CHECK_VERSION");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "resCheckVersion() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Besides the non-empty checks, the password must be numeric and in range before anything is
	 * sent. bandName is sent under "name" and the type under "register". replace and relation are
	 * not checked, so null is put as-is.
	 */
	public static boolean requestRegisterPrimary(Context context,
			String number, String bandName, String password,
			RegisterType type, String replace, String relation) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)
				|| TextUtils.isEmpty(bandName) || TextUtils.isEmpty(password)) {
			return ret;
		}
		try {
			// Parsing only validates the password; the original string is sent, not pin. "007"
			// parses to 7, passes, and is sent with its leading zeros. "-5" and "1000000" fail the
			// range test. "12a", or a value past the int range, throws NumberFormatException,
			// which is printed and turned into false.
			Integer pin = Integer.valueOf(password);
			if (pin < 0 || pin >= 1000000) {
				return ret;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_REGISTER_PRIMARY");
		intent.putExtra("number", number);
		intent.putExtra("name", bandName);
		intent.putExtra("password", password);
		intent.putExtra("register", type);
		intent.putExtra("replace", replace);
		intent.putExtra("relation", relation);
		// Only the two register-primary methods pass true, so any registration-specific wait that
		// FeatureConfig returns reaches only these two messages.
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, true));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestRegisterPrimary() number = " + number + " name = "
				+ bandName + " relationCode = "
				+ relation + " register = " + type + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Only the context and the number are checked. The enum arguments may be null, and the MCC,
	 * MNC and network mode ints are sent unchanged with no range check.
	 */
	public static boolean responseRegisterPrimary(Context context,
			String number, boolean call, boolean locationSharing,
			GuardianType guardian, RegisterFailType fail, boolean inform,
			boolean delete, int simMcc, int simMnc, int networkMode) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_REGISTER_PRIMARY");
		intent.putExtra("number", number);
		intent.putExtra("call", call);
		// The location-sharing flag is stored under the key spelled "locaiton".
		// indicateQueryRegister uses the same spelling, and a reader must look up exactly that key
		// to find the value.
		intent.putExtra("locaiton", locationSharing);
		intent.putExtra("guardian", guardian);
		intent.putExtra("fail", fail);
		// inform travels under "change", the same key that responseSetPassword and
		// indicateQueryRegister use for their sync flag.
		intent.putExtra("change", inform);
		intent.putExtra("delete", delete);
		intent.putExtra("mcc", simMcc);
		intent.putExtra("mnc", simMnc);
		// networkMode goes under "radio", not under a key named after the parameter.
		intent.putExtra("radio", networkMode);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, true));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseRegisterPrimary() number = " + number + " call = "
				+ call + " location = " + locationSharing + " guardian = "
				+ guardian + " fail = " + fail + " change = " + inform
				+ " delete = " + delete + " MCC = " + simMcc + " MNC = "
				+ simMnc + " radio = " + networkMode + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * guestNumber goes under "guest" and is not checked, so null is sent as-is; order and delete pass
	 * through unchecked.
	 */
	public static boolean requestRegisterGuest(Context context,
			String number, String guestNumber, int order, boolean delete) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_REGISTER_GUEST");
		intent.putExtra("number", number);
		intent.putExtra("guest", guestNumber);
		intent.putExtra("order", order);
		intent.putExtra("delete", delete);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestRegisterGuest() number = " + number + " guest = "
				+ guestNumber + " order = " + order + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Carries no result fields, only the number and the wait value. Most RES replies here have
	 * this bare shape; the ones that carry data, such as responseSetPassword or
	 * responseReportLocation, take extra parameters for it.
	 */
	public static boolean responseRegisterGuest(Context context,
			String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_REGISTER_GUEST");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseRegisterGuest() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * standby is stored under "notice" and type under "source". A null type is stored as null,
	 * because only the context and the number are checked.
	 */
	public static boolean requestReportLocation(Context context,
			String number, SourceType type, boolean standby) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_REPORT_LOCATION");
		intent.putExtra("number", number);
		intent.putExtra("source", type);
		intent.putExtra("notice", standby);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestReportLocation() number = " + number + " source = "
				+ type + " notice = " + standby + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * position is sent as given, null included. timestamp goes under "date" and forcing under
	 * "previous", so a reader must use those keys rather than the parameter names.
	 */
	public static boolean responseReportLocation(Context context,
			String number, SourceType type, String position, long timestamp,
			boolean forcing) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_REPORT_LOCATION");
		intent.putExtra("number", number);
		intent.putExtra("source", type);
		intent.putExtra("position", position);
		intent.putExtra("date", timestamp);
		intent.putExtra("previous", forcing);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseReportLocation() number = " + number + " source = "
				+ type + " position = " + position + " date = " + timestamp
				+ " previous = " + forcing + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Rejects a null day list, any hour outside 0..23 and any minute outside 0..59. An empty day
	 * list passes, and start is never compared with end, so a window such as 22:00 to 06:00 is
	 * sent as given.
	 */
	public static boolean requestSetOClock(Context context, String number,
			ArrayList<DayType> days, int hourStart, int minStart, int hourEnd,
			int minEnd, boolean oclock, boolean hourly) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number) || days == null
				|| hourStart < 0 || hourStart >= 24 || minStart < 0
				|| minStart >= 60 || hourEnd < 0 || hourEnd >= 24
				|| minEnd < 0 || minEnd >= 60) {
			return ret;
		}
		// start and end time, each as "HHmm"
		String[] clocks = new String[] {
				String.format("%02d%02d", hourStart, minStart),
				String.format("%02d%02d", hourEnd, minEnd) };
		// For 7:05 to 21:30 the workingHour array is {"0705", "2130"}. The range checks above keep
		// each part to one or two digits, so the zero padding always yields exactly four
		// characters per entry.
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_OCLOCK");
		intent.putExtra("number", number);
		// days is an ArrayList, so putExtra stores it through the Serializable overload, and the
		// receiver gets it back with getSerializableExtra.
		intent.putExtra("days", days);
		intent.putExtra("workingHour", clocks);
		intent.putExtra("oclock", oclock);
		// hourly is stored under "toggleHour", the same key that requestSetEffectSound uses for
		// its hourly flag.
		intent.putExtra("toggleHour", hourly);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetOClock() number = " + number + " days = "
				+ days + " on = " + oclock + " workingHour = "
				+ clocks + " toggle = " + hourly + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * The bare reply to requestSetOClock: the number and the wait value only.
	 */
	public static boolean responseSetOClock(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_OCLOCK");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetOClock() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * on travels under "ringtone", the key indicateQueryRegister also uses to report this setting.
	 */
	public static boolean requestSetRingtone(Context context, String number,
			boolean on) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_RINGTONE");
		intent.putExtra("number", number);
		intent.putExtra("ringtone", on);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetRingtone() number = " + number + " on = " + on
				+ " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetRingtone(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_RINGTONE");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetRingtone() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * on travels under "dial", the key indicateQueryRegister also uses to report this setting.
	 */
	public static boolean requestSetDial(Context context, String number,
			boolean on) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_DIAL");
		intent.putExtra("number", number);
		intent.putExtra("dial", on);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetDial() number = " + number + " on = " + on + " "
				+ intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetDial(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_DIAL");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetDial() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * percentage is sent as given, with no 0..100 check. responseReportBattery uses the same
	 * "percentage" key under its RES action.
	 */
	public static boolean indicateReportBattery(Context context,
			String number, int percentage) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.IND_REPORT_BATTERY");
		intent.putExtra("number", number);
		intent.putExtra("percentage", percentage);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateReportBattery() number = " + number
				+ " percentage = " + percentage + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Both passwords must be non-empty, but only the new one is parsed and range-checked.
	 * oldPassword is sent under "old" exactly as passed, so a non-numeric old value still goes
	 * out.
	 */
	public static boolean requestSetPassword(Context context, String number,
			String password, String oldPassword) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(oldPassword)) {
			return ret;
		}
		try {
			// Accepts strings that parse to 0 through 999999. "000123" passes and is sent
			// unchanged, while "1000000", "-1" or "abc" make the method return false without
			// sending.
			Integer pin = Integer.valueOf(password);
			if (pin < 0 || pin >= 1000000) {
				return ret;
			}
			pin = Integer.valueOf(password);
			if (pin < 0) {
				return ret;
			}
			if (pin >= 1000000) {
				return ret;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_PASSWORD");
		intent.putExtra("number", number);
		intent.putExtra("password", password);
		intent.putExtra("old", oldPassword);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetPassword() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * sync is stored under "change". A null fail is stored as null, because only the context and
	 * the number are checked.
	 */
	public static boolean responseSetPassword(Context context,
			String number, PasswordFailType fail, boolean sync) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_PASSWORD");
		intent.putExtra("number", number);
		intent.putExtra("fail", fail);
		intent.putExtra("change", sync);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetPassword() number = " + number + " fail = "
				+ fail + " change = " + sync + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * The three flags go under "queryRegister", "queryGuest" and "queryOClock". No combination is
	 * rejected, so all three false is sent as well.
	 */
	public static boolean indicateQueryFeature(Context context, String number,
			boolean register, boolean guest, boolean oclock) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.IND_QUERY_FEATURE");
		intent.putExtra("number", number);
		intent.putExtra("queryRegister", register);
		intent.putExtra("queryGuest", guest);
		intent.putExtra("queryOClock", oclock);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateQueryFeature() number = " + number + " register = "
				+ register + " guest = " + guest + " oclock = " + oclock + " "
				+ intent);
		ret = true;
		return ret;
	}

	/**
	 * Sends the settings that requestSetEffectSound, requestSetDial, requestSetRingtone and
	 * responseRegisterPrimary carry, under the same key names ("sound", "effect", "dial",
	 * "ringtone", "call", "locaiton", "guardian", "change"). A key change in one of those methods
	 * must be matched here.
	 */
	public static boolean indicateQueryRegister(Context context,
			String number, boolean sync, boolean sound, EffectSoundType effect,
			boolean dial, boolean ringtone, boolean call,
			boolean locationSharing, GuardianType guardian) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.IND_QUERY_REGISTER");
		intent.putExtra("number", number);
		intent.putExtra("change", sync);
		intent.putExtra("sound", sound);
		intent.putExtra("effect", effect);
		intent.putExtra("dial", dial);
		intent.putExtra("ringtone", ringtone);
		intent.putExtra("call", call);
		intent.putExtra("locaiton", locationSharing);
		intent.putExtra("guardian", guardian);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateQueryRegister() number = " + number + " change = "
				+ sync + " sound = " + sound + " effect = " + effect
				+ " dial = " + dial + " ringtone = " + ringtone + " call = "
				+ call + " location = " + locationSharing + " guardian = "
				+ guardian + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Same keys as requestRegisterGuest ("guest", "order", "delete"); guestNumber may be null.
	 */
	public static boolean indicateQueryGuest(Context context, String number,
			String guestNumber, int order, boolean delete) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		// order is not range-checked and delete is passed through, as in requestRegisterGuest.
		Intent intent = new Intent("com.lge.kidsband.action.IND_QUERY_GUEST");
		intent.putExtra("number", number);
		intent.putExtra("guest", guestNumber);
		intent.putExtra("order", order);
		intent.putExtra("delete", delete);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateQueryGuest() number = " + number + " guest = "
				+ guestNumber + " order = " + order + " delete = " + delete + " "
				+ intent);
		ret = true;
		return ret;
	}

	/**
	 * Applies the same time and day checks as requestSetOClock and builds the same "HHmm" array,
	 * then adds volume under "volume". A change to the checks or the format in one method must be
	 * matched in the other so that both messages parse alike.
	 */
	public static boolean indicateQueryOclock(Context context, String number,
			ArrayList<DayType> days, int hourStart, int minStart, int hourEnd,
			int minEnd, boolean oclock, boolean hourly, VolumeType volume) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number) || days == null
				|| hourStart < 0 || hourStart >= 24 || minStart < 0
				|| minStart >= 60 || hourEnd < 0 || hourEnd >= 24
				|| minEnd < 0 || minEnd >= 60) {
			return ret;
		}
		// start and end time, each as "HHmm"
		String[] clocks = new String[] {
				String.format("%02d%02d", hourStart, minStart),
				String.format("%02d%02d", hourEnd, minEnd) };
		Intent intent = new Intent("com.lge.kidsband.action.IND_QUERY_OCLOCK");
		intent.putExtra("number", number);
		intent.putExtra("days", days);
		intent.putExtra("workingHour", clocks);
		intent.putExtra("oclock", oclock);
		intent.putExtra("toggleHour", hourly);
		intent.putExtra("volume", volume);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateQueryOclock() number = " + number + " days = "
				+ days + " on = " + oclock + " workingHour = " + clocks
				+ " toggle = " + hourly + " volume = " + volume + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * soundLocale is a Locale, so putExtra stores it through the Serializable overload; a null
	 * locale is stored as null. requestSetSoundLocale writes its locale under the same
	 * "soundLocale" key.
	 */
	public static boolean indicateQueryAnswer(Context context, String number,
			boolean answer, Locale soundLocale) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.IND_QUERY_ANSWER");
		intent.putExtra("number", number);
		intent.putExtra("answer", answer);
		intent.putExtra("soundLocale", soundLocale);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateQueryAnswer() number = " + number + " on = "
				+ answer + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * modify may be null, because only the context and the number are checked before it is put
	 * under "modify".
	 */
	public static boolean indicateTriggerModification(Context context,
			String number, ModifyType modify) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.IND_TRIGGER_MODIFICATION");
		intent.putExtra("number", number);
		intent.putExtra("modify", modify);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "indicateTriggerModification() number = " + number
				+ " modify = " + modify + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * The log line calls this requestSetSound, matching its REQ_SET_SOUND action, so logs must be
	 * searched by that name. hourly goes under "toggleHour", as in requestSetOClock and
	 * indicateQueryOclock.
	 */
	public static boolean requestSetEffectSound(Context context,
			String number, boolean sound, EffectSoundType effect,
			boolean hourly) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_SOUND");
		intent.putExtra("number", number);
		intent.putExtra("sound", sound);
		intent.putExtra("effect", effect);
		intent.putExtra("toggleHour", hourly);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetSound() number = " + number + " on = " + sound
				+ " effect = " + effect + " toggle = " + hourly + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Logs as responseSetSound, matching the RES_SET_SOUND action, not the method name.
	 */
	public static boolean responseSetEffectSound(Context context,
			String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_SOUND");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetSound() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * volume goes under "volume", the key that indicateQueryOclock also uses. A null volume is
	 * stored as null.
	 */
	public static boolean requestSetVolume(Context context, String number,
			VolumeType volume) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_VOLUME");
		intent.putExtra("number", number);
		intent.putExtra("volume", volume);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetVolume() number = " + number + " volume = "
				+ volume + " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetVolume(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_VOLUME");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetVolume() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Sends only the number and the wait value. The "percentage" key is carried by
	 * responseReportBattery and indicateReportBattery.
	 */
	public static boolean requestReportBattery(Context context,
			String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_REPORT_BATTERY");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestReportBattery() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * percentage is sent unchecked under "percentage", but the log line below does not include it.
	 */
	public static boolean responseReportBattery(Context context,
			String number, int percentage) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_REPORT_BATTERY");
		intent.putExtra("number", number);
		intent.putExtra("percentage", percentage);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseReportBattery() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Has the same bare shape as the other requests without parameters: the number and the wait
	 * value only.
	 */
	public static boolean requestPowerOff(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_POWER_OFF");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestPowerOff() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responsePowerOff(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_POWER_OFF");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responsePowerOff() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * answer goes under "answer", the key that indicateQueryAnswer also uses.
	 */
	public static boolean requestSetAnswer(Context context, String number,
			boolean answer) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_ANSWER");
		intent.putExtra("number", number);
		intent.putExtra("answer", answer);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetAnswer() number = " + number + " on = " + answer
				+ " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetAnswer(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_ANSWER");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetAnswer() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * locale goes under "soundLocale" through the Serializable overload and may be null, because
	 * only the context and the number are checked.
	 */
	public static boolean requestSetSoundLocale(Context context,
			String number, Locale locale) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_SOUND_LOCALE");
		intent.putExtra("number", number);
		intent.putExtra("soundLocale", locale);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetSoundLocale() number = " + number
				+ " soundLocale = " + locale + " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetSoundLocale(Context context,
			String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_SOUND_LOCALE");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetSoundLocale() number = " + number + " "
				+ intent);
		ret = true;
		return ret;
	}

	/**
	 * timeZoneId is not checked against known zone IDs and may be null. summerTime is an int sent
	 * unchanged under "summerTime".
	 */
	public static boolean requestSetTimeZone(Context context, String number,
			String timeZoneId, int summerTime) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_SET_TIME_ZONE");
		intent.putExtra("number", number);
		intent.putExtra("timeZoneId", timeZoneId);
		intent.putExtra("summerTime", summerTime);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestSetTimeZone() number = " + number
				+ " timeZoneId = " + timeZoneId + " summer time = "
				+ summerTime + " " + intent);
		ret = true;
		return ret;
	}

	public static boolean responseSetTimeZone(Context context, String number) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_SET_TIME_ZONE");
		intent.putExtra("number", number);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseSetTimeZone() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * The password here is not checked at all, unlike in requestSetPassword and
	 * requestRegisterPrimary. An empty, non-numeric or null value is sent as given.
	 */
	public static boolean requestResetDevice(Context context, String number,
			String password) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.REQ_RESET_DEVICE");
		intent.putExtra("number", number);
		intent.putExtra("password", password);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "requestResetDevice() number = " + number + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Puts a PasswordFailType under "fail", as responseSetPassword does. A null value is stored as
	 * null.
	 */
	public static boolean responseResetDevice(Context context,
			String number, PasswordFailType fail) {
		boolean ret = false;
		if (context == null || TextUtils.isEmpty(number)) {
			return ret;
		}
		Intent intent = new Intent("com.lge.kidsband.action.RES_RESET_DEVICE");
		intent.putExtra("number", number);
		intent.putExtra("fail", fail);
		intent.putExtra("wait",
				FeatureConfig.getWaitTime(context, number, false));
		context.startService(intent.setPackage(context.getPackageName()));
		Log.d(TAG, "responseResetDevice() number = " + number + " fail = "
				+ fail + " " + intent);
		ret = true;
		return ret;
	}

	/**
	 * Neither method checks its arguments or adds a "wait" extra, and both always return true. A
	 * null context throws NullPointerException at context.getPackageName.
	 */
	public static class Test {
		public static boolean responseReportLocationTest(Context context,
				String number) {
			// Sends the fixed body to the PARSE action, with the number under "from" and
			// System.currentTimeMillis under "date", so each call carries a new time but the same
			// body.
			Intent intent = new Intent("com.lge.kidsband.action.PARSE");
			intent.putExtra("from", number);
			intent.putExtra("date", System.currentTimeMillis());
			intent.putExtra(
					"body",
					"KizON:GPS[GwgBwA] Q1qNIs3YqL5KQ1qL1KQ1rf9wj6kXEc324Q+WdJTNKPKD=djMj6kXEc32");
			context.startService(intent.setPackage(context.getPackageName()));
			return true;
		}

		/**
		 * Sends the TEST action with the number under "number" and the int 1 under "case". The
		 * number may be null, because nothing checks it here.
		 */
		public static boolean checkLocale(Context context, String number) {
			Intent intent = new Intent("com.lge.kidsband.action.TEST");
			intent.putExtra("number", number);
			intent.putExtra("case", 1);
			context.startService(intent.setPackage(context.getPackageName()));
			return true;
		}
	}
}
