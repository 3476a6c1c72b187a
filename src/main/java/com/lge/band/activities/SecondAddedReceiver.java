/*
 * Relays a broadcast to SecondAddedDialogActivity, copying the "bandName" and "secondNumber"
 * extras across unchanged.
 */
package com.lge.band.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SecondAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent it = new Intent(context.getApplicationContext(),
                SecondAddedDialogActivity.class);
        // NEW_TASK is needed because the start comes from a receiver context, not from an
        // activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("bandName", intent.getStringExtra("bandName"));
        it.putExtra("secondNumber", intent.getStringExtra("secondNumber"));
        context.startActivity(it);
    }

}
