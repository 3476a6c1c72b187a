/*
 * Static helpers for number formatting, unit conversion, screen orientation and power state, and
 * checks of the default locale's language. Most methods are independent. The Formatter interface
 * links formatNumber with the two built-in formatters.
 */
package com.lge.band.sui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.PowerManager;
import android.util.TypedValue;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SUIUtil {
	public enum Screen {UNKNOWN, ON, OFF};
	
	public static interface Formatter {
		String format(int value);
	}

	/**
	 * Each formatter reuses one builder. Clearing it before every call makes toString return only
	 * the newest result.
	 */
	public static final Formatter ONE_DIGIT_FORMATTER = new Formatter() {
		final StringBuilder mBuilder = new StringBuilder();
		final java.util.Formatter mFmt = new java.util.Formatter(mBuilder);
		final Object[] mArgs = new Object[1];
		public String format(int value) {
			mArgs[0] = value;
			mBuilder.delete(0, mBuilder.length());
			mFmt.format(Locale.getDefault(), "%d", mArgs);
			return mFmt.toString();
		}
	};

	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		final StringBuilder mBuilder = new StringBuilder();
		final java.util.Formatter mFmt = new java.util.Formatter(mBuilder);
		final Object[] mArgs = new Object[1];
		public String format(int value) {
			mArgs[0] = value;
			mBuilder.delete(0, mBuilder.length());
			// "%02d" pads to two digits: 7 becomes "07", while 123 stays "123".
			mFmt.format(Locale.getDefault(), "%02d", mArgs);
			return mFmt.toString();
		}
	};

	public static final SimpleDateFormat ONE_DIGIT_MONTH = new SimpleDateFormat("M", Locale.getDefault());

	public static String formatNumber(int n, Formatter formatter) {
		// A null formatter falls back to plain decimal text.
		return formatter != null ? formatter.format(n) : String.valueOf(n);
	}
	
	/** 
	 * dip를 pixel로 변환
	 * @param dip
	 * @return pixel
	 */
	public static int dip2pixel(float dip, Context context){
		Resources res = context.getResources();
		// The cast truncates: at density 1.5, 3 dip is 4.5 and becomes 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}
	
	/**
	 * sp to pixel 
	 * @param sp
	 * @return pixel
	 */
	public static int sp2pixel(float sp, Context context){
		Resources res = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics());
	}
	
	/**
	 * Both comparisons are false for NaN, so NaN counts as equal to anything here.
	 */
	public static boolean isFloatNotEqual(float leftNumber, float rightNumber) {
		boolean result = false;

		if (leftNumber < rightNumber) {
			result = true;
		} else if (leftNumber > rightNumber) {
			result = true;
		}

		return result;
	}

	public static boolean isFloatEqual(float leftNumber, float rightNumber) {
		return !isFloatNotEqual(leftNumber, rightNumber);
	}


	public static boolean isLandScapeMode(Context context) {
		return getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static int getScreenOrientation(Context context) {
		// -1 is returned if reading the configuration throws.
		int result = -1;
		
		try{

			Configuration config = context.getResources().getConfiguration();
	
			result = config.orientation;
			
		}catch(Exception e){
		}

		return result;
	}
	
	/**
	 * ON / OFF / Unknown을 구하는 함수
	 * 
	 * @return SUIUtil.Screen.ON : 화면이 켜져있음,  OFF : 화면이 꺼져있음
	 * 
	 */
	public static Screen isScreenOn(Context context) {
		// UNKNOWN covers a null context and a missing power service.
		Screen result = Screen.UNKNOWN;

		if (context == null) {
			result = Screen.UNKNOWN;
		} else {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			if (powerManager == null) {
				result = Screen.UNKNOWN;
			} else {
				if (!powerManager.isScreenOn()) {
					result = Screen.OFF;
				} else {
					result = Screen.ON;
				}
			}

		}
		return result;
	}
	
	/**
	 * R2L 언어 판단하는 함수 
	 * 
	 * 언어 String 아랍어 : “ar” 파르시어 : “fa” 히브리어 : “iw” 쿠르드어 : “ku”
	 */

	public static boolean isR2L(Locale lang) {
		if (lang == null) {
			lang = Locale.getDefault();
		}
		// Takes the first two characters of the locale's full text, so "ar_EG" gives "ar".
		String language = lang.toString();
		language = language.substring(0, 2);

		return "ar".equals(language) || "fa".equals(language) || "iw".equals(language) || "ku".equals(language);
	}

	public static boolean isFarsi() {
		return isMatchedLanguage("fa");
	}

	public static boolean isArabic() {
		return isMatchedLanguage("ar");
	}
	
	public static boolean isHebrew() {
		return isMatchedLanguage("iw");
	}

	public static boolean isKurdish() {
		return isMatchedLanguage("ku");
	}
	
	public static boolean isHindi(){
		return isMatchedLanguage("hi");
	}
	
	/**
	 * 하나의 언어만을 까다롭게 체크하기 위해 분리한 로직
	 * @return
	 */
	private static boolean isMatchedLanguage(String str) {
		// Compares the default locale's language code with str, ignoring case. A null or empty
		// code never matches.
		if (str == null || str.length() == 0)
			return false;

		Locale locale = Locale.getDefault();
		String lang = locale.getLanguage();

		boolean result = str.equalsIgnoreCase(lang);

		return result;
	}
	
	/**
	 * 숫자로만 구성되어 있는지 체크
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isNumeric(String string) {
		boolean result = false;

		if (string == null || string.length() == 0) {
			return result;
		}

		char[] chars = string.toCharArray();
		for (char c : chars) {
			// Character.isDigit accepts Unicode digits beyond 0-9. A sign or decimal point fails,
			// so "-5" returns false and "12" returns true.
			if (!Character.isDigit(c)) {
				return result;
			}
		}

		result = true;

		return result;
	}
}
