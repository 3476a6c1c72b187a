/*
 * Turns a broadcast carrying lateDelete=true into a start of DeleteConfirmActivity with the same
 * bandId, which is -1 when absent; broadcasts without the flag do nothing.
 */
package com.lge.band.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BandDeleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean lateDelete = intent.getBooleanExtra("lateDelete", false);

        if (lateDelete) {
            Intent newIntent = new Intent(context.getApplicationContext(),
                    DeleteConfirmActivity.class);
            newIntent.putExtra("bandId",
                    intent.getLongExtra("bandId", -1));
            // NEW_TASK is needed because the activity is started from a receiver's context, which
            // has no task of its own.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    }
}
