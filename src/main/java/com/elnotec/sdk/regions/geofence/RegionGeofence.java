package com.elnotec.sdk.regions.geofence;

import com.google.android.gms.location.Geofence;

import java.util.List;

/**
 * A region's geofences, as registered with the geofencing API under the region's request id.
 */
public class RegionGeofence {
    public List<Geofence> geofence;
    public String requestId;
}
