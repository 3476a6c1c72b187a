/*
 * A started service that sends one location request for the requestTime extra on a background
 * thread, then schedules the next request and stops itself.
 */
package com.lge.band.settings.request;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationRequestService extends Service {

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    long time = intent.getLongExtra("requestTime", -1);
    // A missing extra gives -1, so any non-positive time stops the service without sending a
    // request.
    if (time <= 0) {
      stopSelf();
      return Service.START_NOT_STICKY;
    }
    // onStartCommand runs on the main thread, so the send and the rescheduling run on this
    // separate thread.
    Thread thr = new Thread(null, serviceTask(time), "LocationRequestService");
    thr.start();
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private Runnable serviceTask(final long time) {
    return new Runnable() {
      @Override
      public void run() {
        LocationRequest.sendLocationRequest(LocationRequestService.this, time);
        LocationRequest.setNextLocationRequest(LocationRequestService.this);
        stopSelf();
      }
    };
  }
}
