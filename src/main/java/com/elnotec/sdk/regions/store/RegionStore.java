package com.elnotec.sdk.regions.store;

import com.elnotec.sdk.regions.geofence.RegionGeofence;

import java.util.HashMap;
import java.util.Map;

/**
 * The regions known to the SDK, by region id.
 */
public class RegionStore {
    private static RegionStore instance;

    public final Map<String, RegionGeofence> regions = new HashMap<>();

    public static RegionStore getInstance() {
        if (instance == null) {
            instance = new RegionStore();
        }
        return instance;
    }

    public void reset() {
        regions.clear();
    }
}
