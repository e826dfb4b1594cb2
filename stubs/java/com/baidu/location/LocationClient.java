/*
 * Asks Android's LocationManager for fixes and wraps them as BDLocation, so coordinates are the
 * device's own and the option's coordinate type is never applied, unlike Baidu's client, which
 * converts fixes to the requested type.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by any registry): a
 * device stand-in that reports the position Android's LocationManager has. start() hands the last
 * known fix of the allowed providers to the registered listeners and asks the enabled providers for
 * new ones until stop(); every fix is delivered on the main thread.
 */
public class LocationClient {

    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started || manager == null) {
            return;
        }
        started = true;
        Location best = null;
        for (String provider : providers()) {
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
                if (manager.isProviderEnabled(provider)) {
                    // A scan span under 1000 still asks for repeated updates, one per second,
                    // whereas Baidu's client locates only once for such a span.
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, deviceListener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or the device has none of that name
            }
        }
        if (best != null) {
            final Location fix = best;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            manager.removeUpdates(deviceListener);
        } catch (SecurityException e) {
            // nothing was requested
        }
    }

    private List<String> providers() {
        List<String> names = new ArrayList<>();
        if (option.openGps) {
            names.add(LocationManager.GPS_PROVIDER);
        }
        names.add(LocationManager.NETWORK_PROVIDER);
        names.add(LocationManager.PASSIVE_PROVIDER);
        return names;
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude(),
                LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
