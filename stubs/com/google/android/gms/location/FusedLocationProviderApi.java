// Stand-in for Google Play services' FusedLocationProviderApi (not served by the registry).
// Hands on to Android's LocationManager: a high-accuracy request listens to the GPS provider, any other to the
// network provider, on the main looper. In mock mode the locations given are handed straight to the listeners.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();
    private boolean mMockMode;

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
        manager(client).requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
        mListeners.put(listener, platformListener);
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
    }

    /** The newest last known location of the enabled providers. */
    public Location getLastLocation(GoogleApiClient client) {
        android.location.LocationManager manager = manager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public synchronized void setMockMode(GoogleApiClient client, boolean mockMode) {
        mMockMode = mockMode;
    }

    public synchronized void setMockLocation(GoogleApiClient client, final Location location) {
        if (!mMockMode) {
            return;
        }
        for (final LocationListener listener : new ArrayList<>(mListeners.keySet())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onLocationChanged(new Location(location));
                }
            });
        }
    }

    private static android.location.LocationManager manager(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
