/*
 * Answers questions about the device and its locale. It checks for right-to-left languages, posts
 * accessibility announcements, reads the country and network codes from TelephonyManager operator
 * strings, detects a Korean SIM and compares the API level with 17. The operator strings hold a
 * three-digit country code followed by the network code, and each method slices them by position.
 * No state is kept: each call fetches the system services from the given context again.
 */
package com.lge.band.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.Locale;

public class SystemConfig {
	public static final String TAG = "SystemConfig";
	/**
	 * Compared against the first three digits of the SIM operator in isKoreaSim.
	 */
	public static final String KOREA_MCC = "450";
	public static final String GERMANY_MCC = "262";
	public static boolean isRTLLanguage() {
		String currentLanguage = Locale.getDefault().getLanguage();

		// Hebrew is matched as "iw", the code java.util.Locale reports for that language.
		if ("ar".equals(currentLanguage) // Arabic
				|| "fa".equals(currentLanguage) // Persian/Parsi
				|| "iw".equals(currentLanguage) // Hebrew
				|| "ku".equals(currentLanguage)) {
			return true;
		}

		return false;
	}

	public static void sendAccessibilityEvent(Context context, int type,
			String text) {
		final AccessibilityManager accessibilityManager = (AccessibilityManager) context
				.getSystemService(Context.ACCESSIBILITY_SERVICE);

		// Nothing is sent while accessibility is off, and when it is on the event carries the
		// given text as its only entry.
		if (accessibilityManager.isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(type);
			event.getText().add(text);
			accessibilityManager.sendAccessibilityEvent(event);
		}
	}

	/**
	 * Reads only the SIM operator, never the network operator. It returns true only when the
	 * country code is 450 and the rest parses to a non-zero number: "45005" gives true, while
	 * "45000" or a bare "450" with an empty network code gives false.
	 */
	public static boolean isKoreaSim(Context context) {
		final String currentMCC;
		final String currentMNC;
		String networkOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimOperator();
		if (networkOperator != null && networkOperator.length() >= 3) {
			currentMCC = networkOperator.substring(0, 3);
			currentMNC = networkOperator.substring(3);
			Log.i(TAG, "Network MCC: " + currentMCC + ", Network MNC: "
					+ currentMNC);
		} else {
			currentMCC = null;
			currentMNC = null;
		}

		if (TextUtils.isEmpty(currentMCC) || TextUtils.isEmpty(currentMNC)) {
			return false;
		} else if (KOREA_MCC.equals(currentMCC)
				&& Integer.parseInt(currentMNC) != 0) {
			return true;
		}
		return false;
	}

	public static String getCurrentMcc(Context context) {
		String mcc = null;
		String networkOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperator();
		String simOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

		// operator string is the 3-digit MCC followed by the MNC
		if (!TextUtils.isEmpty(networkOperator)) {
			// The SIM operator is consulted only when the network operator is null or empty; the result is
			// "" rather than null when no MCC is found.
			if (networkOperator.length() >= 3) {
				// A non-empty operator shorter than three characters leaves mcc null, which
				// becomes "" below. For example, "45005" gives "450".
				mcc = networkOperator.substring(0, 3);
				Log.i(TAG, "Network MCC: " + mcc);
			}
		} else {
			if (simOperator != null) {
				if (simOperator.length() >= 3) {
					mcc = simOperator.substring(0, 3);
					Log.i(TAG, "SIM MCC: " + mcc);
				}
			}
		}

		if (TextUtils.isEmpty(mcc)) {
			mcc = "";
		}

		return mcc;

	}

	public static String getCurrentMnc(Context context) {
		String mnc = null;
		String networkOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperator();
		String simOperator = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();

		// operator string is the 3-digit MCC followed by the MNC
		if (!TextUtils.isEmpty(networkOperator)) {
			// At least five characters are needed, and everything after the third is returned, so
			// "45005" gives "05" and "310260" gives "260". A three or four character operator
			// gives "", and the SIM fallback below follows the same rule as getCurrentMcc.
			if (networkOperator.length() >= 5) {
				mnc = networkOperator.substring(3);
				Log.i(TAG, "Network MNC: " + mnc);
			}
		} else {
			if (simOperator != null) {
				if (simOperator.length() >= 5) {
					mnc = simOperator.substring(3);
					Log.i(TAG, "SIM MNC: " + mnc);
				}
			}
		}

		if (TextUtils.isEmpty(mnc)) {
			mnc = "";
		}

		return mnc;

	}

	public static boolean isJBModel() {
		// True for API level 17 or lower, and false from 18 up.
		if (Build.VERSION.SDK_INT <= 17) {
			return true;
		} else {
			return false;
		}
	}
}
