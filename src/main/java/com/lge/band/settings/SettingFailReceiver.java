/*
 * Reacts to a broadcast about a failed band setting. When the "settingFailure" extra is true, it
 * broadcasts a settings refresh and opens SettingRetryActivity, passing on the band id, band name
 * and setting type.
 */
package com.lge.band.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SettingFailReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getBooleanExtra("settingFailure", false)) {
            context.sendBroadcast(new Intent("com.lge.band.action.SETTING_REFRESH"));
            Intent settingIntent = new Intent(context.getApplicationContext(), SettingRetryActivity.class);
            // Required because the activity is started from a receiver context, not from an
            // activity.
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.putExtra("bandId", intent.getLongExtra("bandId", -1));
            settingIntent.putExtra("bandName", intent.getStringExtra("bandName"));
            settingIntent.putExtra("settingType", intent.getSerializableExtra("settingType"));
            context.startActivity(settingIntent);
        }

    }
}
