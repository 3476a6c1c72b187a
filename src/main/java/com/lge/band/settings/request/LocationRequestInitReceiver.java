/*
 * Reacts to any broadcast it receives by recomputing and rescheduling the next location request
 * alarm, posted through AsyncHandler instead of run inside onReceive.
 */
package com.lge.band.settings.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lge.band.AsyncHandler;

public class LocationRequestInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                LocationRequest.setNextLocationRequest(context);
            }
        });
    }
}
