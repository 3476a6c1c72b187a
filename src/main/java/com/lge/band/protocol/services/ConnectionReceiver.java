package com.lge.band.protocol.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * BroadcastReceiver for connection change.
 * This receiver process several actions:
 * 1. After boot up -> Receive event -> remember that the device has just started.
 * 2. After connection change -> Receive event -> if the device has just started,
 *											request a sync check.
 */
public class ConnectionReceiver extends BroadcastReceiver {
	/**
	 * Log tag
	 */
	private static final String TAG = "ConnectivityReceiver";
	private static final String PREFERENCE_BOOT = "BOOT";
	private static final String PREFERENCE_KEY_STARTING = "STARTING";

	/**
	 * Process connection state changed event.
	 * This checks the mobile network only.
	 * 
	 * @param context
	 * Context object
	 */
	private void onConnectionChange(Context context) {
		boolean isBootComplete = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Detects connection when mobile connection
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((info != null)) {
			Log.d(TAG, "Mobile Network Info = " + info);
			if (info.isAvailable() == true) {
				SharedPreferences pref;
				SharedPreferences.Editor editor;
				pref = context.getSharedPreferences(PREFERENCE_BOOT,
						Context.MODE_PRIVATE);
				isBootComplete = pref.getBoolean(PREFERENCE_KEY_STARTING, false);
				editor = pref.edit();
				editor.putBoolean(PREFERENCE_KEY_STARTING, false);
				editor.commit();
			}
		}
		if (isBootComplete) {
			// Request a sync check.
			Intent serviceIntent = new Intent("com.lge.kidsband.action.SYNC");
			context.startService(serviceIntent.setPackage(context.getPackageName()));
			Log.d(TAG, "Request for checking sync condition");
		}
	}

	private void onBootComplete(Context context) {
		SharedPreferences pref;
		SharedPreferences.Editor editor;
		pref = context.getSharedPreferences(PREFERENCE_BOOT,
				Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putBoolean(PREFERENCE_KEY_STARTING, true);
		editor.commit();
		Log.d(TAG, "Boot Completed");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			onConnectionChange(context);
		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			onBootComplete(context);
		}
	}
}
