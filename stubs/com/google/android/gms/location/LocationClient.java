// Stand-in for the Google Play services location API: locations come from Android's LocationManager; draws nothing.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the device's location through Android's LocationManager: the newest last known fix of the
 * enabled providers, and updates from them (GPS for high accuracy, else the network provider).
 */
public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> mForwarders =
            new ArrayList<android.location.LocationListener>();
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    /** Connects at once and reports it on the main thread, as the service would. */
    public void connect() {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    /** Stops every update asked for; the callbacks hear nothing, as with the service. */
    public void disconnect() {
        mConnected = false;
        for (android.location.LocationListener forwarder : mForwarders) {
            mLocationManager.removeUpdates(forwarder);
        }
        mForwarders.clear();
    }

    public Location getLastLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!mLocationManager.getProviders(true).contains(provider)) {
            return;
        }
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mForwarders.add(forwarder);
        mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder,
                Looper.getMainLooper());
    }
}
