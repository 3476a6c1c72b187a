package com.lge.band.settings.request;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationRequestService extends Service {

  private long mTime;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    mTime = intent.getLongExtra("requestTime", -1);
    if (mTime <= 0) {
      stopSelf();
    }
    Thread thr = new Thread(null, mServiceTask, "LocationRequestService");
    thr.start();
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private Runnable mServiceTask = new Runnable() {
    @Override
    public void run() {
      LocationRequest.sendLocationRequest(LocationRequestService.this, mTime);
      LocationRequest.setNextLocationRequest(LocationRequestService.this);
      stopSelf();
    }
  };
}
