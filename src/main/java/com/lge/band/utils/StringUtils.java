/*
 * Formats text shown to the user and holds no state. It trims strings, writes distances in yards
 * or miles for US and UK country settings and in metres or kilometres elsewhere, and turns an hour
 * and minute into a localized clock string. It also builds address sentences from string
 * resources. getTimeString parses its hour and minute into a timestamp and hands it to
 * getTimeFormatString, which applies the user's 12 or 24 hour setting and swaps in the locale's
 * own AM/PM symbol.
 */
package com.lge.band.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.lge.band.R;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
	public static final int CHARACTER_OFFSET_FOR_TIME_FORMAT = 1;

	public static String trim(final String str)
			throws UnsupportedEncodingException {
		// Null and empty input come back unchanged.
		if (str == null || str.length() <= 0) {
			return str;
		}

		String tmp = str.trim();

		String pattern1 = "\n";
		String pattern2 = " ";

		// Each pass drops one trailing newline or space, and the loop stops once the string ends
		// with neither.
		while (true) {
			if (tmp.endsWith(pattern1)) {
				tmp = tmp.substring(0, tmp.length() - 1);
			} else if (tmp.endsWith(pattern2)) {
				tmp = tmp.substring(0, tmp.length() - 1);
			} else {
				break;
			}
		}

		return tmp;
	}

	/**
	 * The country, not the language, chooses the units, and no space separates number and unit.
	 * For example, 500 m in the US gives 546.8 yards, shown as "547yards".
	 */
	public static String getDistanceString(double distanceInMeters) {
		String rangeToString = "";
		String country = Locale.getDefault().getCountry();

		if (Locale.US.getCountry().equalsIgnoreCase(country)
				|| Locale.UK.getCountry().equalsIgnoreCase(country)) {
			// 1.093613 yards per metre, and the switch to miles happens at 1000 yards, about 914
			// m.
			double temp = distanceInMeters * 1.093613;

			if (temp < 1000) {
				rangeToString = Integer.toString((int) Math.round(temp))
						+ "yards";
			} else {
				// Miles rounded to one decimal: 2000 m gives 1.242, then round(12.42) = 12, then
				// 1.2, shown as "1.2miles".
				temp = distanceInMeters * 0.000621;
				temp = Math.round(temp * 10.0) / 10.0;

				rangeToString = Double.toString(temp) + "miles";
			}

		} else {
			if (distanceInMeters < 1000) {
				rangeToString = Integer.toString((int) Math
						.round(distanceInMeters))
						+ "m";
			} else {
				// Dividing by 100, rounding, then dividing by 10 gives kilometres to one decimal:
				// 1234 m becomes 12.34, then 12, then "1.2km".
				distanceInMeters = distanceInMeters / 100.0;
				distanceInMeters = Math.round(distanceInMeters) / 10.0;
				rangeToString = Double.toString(distanceInMeters) + "km";
			}
		}

		return rangeToString;
	}

	/**
	 * Cuts the message at the first "(" that is directly followed by the lower-cased range string
	 * and returns the text before it, so any space before the bracket stays. Null or empty input
	 * returns "".
	 */
	public static String removeRangeString(Context context, String mesg) {
		if (!TextUtils.isEmpty(mesg)) {
			int index = mesg.indexOf("("
					+ context.getString(R.string.range).toLowerCase());

			if (index != -1) {
				return mesg.substring(0, index);
			}
			return mesg;
		}

		return "";
	}

	/**
	 * Returns true if and only if the input string is null, or an empty string
	 * or a pure space string else returns false
	 */
	public static boolean isEmptyString(String str) {
		if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
			return true;
		}

		return false;
	}

	/**
	 * The parsed Date falls on 1 January 1970 in the default time zone, so only the hour and
	 * minute affect the formatted result. "7:5" parses as 07:05.
	 */
	public static String getTimeString(Context context, int startHour,
			int startMinutes) {
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");
		Date mDate = null;
		try {
			mDate = mSimpleDateFormat.parse(Integer.toString(startHour) + ":"
					+ Integer.toString(startMinutes));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If parsing fails, time stays 0 and the epoch instant is formatted instead.
		long time = 0;
		if (mDate != null) {
			time = mDate.getTime();
		}

		return getTimeFormatString(context, time);
	}

	public static String getTimeFormatString(Context context, long fullTimeInMillis) {
		Calendar calendarByTime = Calendar.getInstance();
		calendarByTime.setTimeInMillis(fullTimeInMillis);

		// The half of the day is read before formatting, because it chooses which AM/PM marker to
		// search for and which symbol replaces it.
		int iAmPm = calendarByTime.get(Calendar.AM_PM);
		boolean isAm = iAmPm == Calendar.AM ? true : false;
		int flags = DateUtils.FORMAT_SHOW_TIME;

		String strAlarmTimeFormat = "";
		if (DateFormat.is24HourFormat(context)) {
			flags |= DateUtils.FORMAT_24HOUR;
			strAlarmTimeFormat = DateUtils.formatDateTime(context,
					calendarByTime.getTimeInMillis(), flags);

		} else {
			// The 12-hour format uses capitalised AM/PM markers and never writes a "noon" word in
			// their place.
			flags |= DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM
					| DateUtils.FORMAT_NO_NOON;

			strAlarmTimeFormat = DateUtils.formatDateTime(context,
					calendarByTime.getTimeInMillis(), flags);
			CLog.d("strAlarmTimeFormat : " +strAlarmTimeFormat);
			
			// replace the framework AM/PM marker with the locale's own symbol
			String[] mAmPmString = new DateFormatSymbols().getAmPmStrings();
			String strAMPM;
			String searchKeyWord = "";
			if (isAm) {
				strAMPM = mAmPmString[0];
				searchKeyWord = DateUtils.getAMPMString(Calendar.AM);
			} else {
				strAMPM = mAmPmString[1];
				searchKeyWord = DateUtils.getAMPMString(Calendar.PM);
			}

			// Both sides are upper-cased, so the marker is found whatever its case in the
			// formatted text.
			int startPos = strAlarmTimeFormat.toUpperCase().indexOf(
					searchKeyWord.toUpperCase());
			CLog.d("startPos : " + startPos + " searchKeyWord : " + searchKeyWord);
			if (startPos != -1) {
				// When the marker sits right after a digit, as in "7:05AM", a space is put in
				// front of the replacement, giving "7:05 AM" with the locale's symbol.
				if (startPos == 0 || strAlarmTimeFormat.charAt(startPos-1) == ' ') {
					
				}else{
					strAMPM = " " + strAMPM;
				}
				// The marker text is cut from the formatted string itself, so replaceAll, which
				// reads it as a regular expression, matches its exact case, and every occurrence
				// is replaced.
				String replaceString = strAlarmTimeFormat.substring(startPos,
						startPos + searchKeyWord.length());
				strAlarmTimeFormat = strAlarmTimeFormat.replaceAll(
						replaceString, strAMPM);
			}

		}

		CLog.d("getTimeFormatString( ) : " +strAlarmTimeFormat);
		return strAlarmTimeFormat;
	}

	public static String getAddressString(Context context, String address) {
		String text;
		// Null or empty address falls back to the no-address string, and any other value is
		// formatted into the near-location string.
		if (TextUtils.isEmpty(address)) {
			text = context.getString(R.string.near_location_no_address);
		} else {
			text = context.getString(R.string.near_location, address);
		}

		return text;
	}

	/**
	 * Returns two lines: the near-location sentence for the place name, then in parentheses either
	 * the address or the unknown-address text when the address is null or empty.
	 */
	public static String getPlaceAddressString(Context context,
			String nearestPlaceName, String nearestAddress) {
		StringBuilder sb = new StringBuilder();

		sb.append(context.getString(R.string.near_location, nearestPlaceName));
		sb.append("\n");
		sb.append("(");
		if (TextUtils.isEmpty(nearestAddress)) {
			sb.append(context.getString(R.string.location_unknown_address));
		} else {
			sb.append(context.getString(R.string.near_place_with_range, nearestAddress));
		}

		sb.append(")");

		return sb.toString();
	}

}
