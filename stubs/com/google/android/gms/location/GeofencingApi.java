// Stand-in for Google Play services' GeofencingApi (not served by the registry). Plain: the geofences are kept in
// memory by request id with the PendingIntent that would report their transitions; nothing here detects transitions.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {
    private final Map<String, PendingIntent> mGeofences = new HashMap<>();

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        for (Geofence geofence : geofences) {
            mGeofences.put(geofence.getRequestId(), pendingIntent);
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, List<String> requestIds) {
        for (String requestId : requestIds) {
            mGeofences.remove(requestId);
        }
    }
}
