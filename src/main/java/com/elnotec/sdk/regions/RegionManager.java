package com.elnotec.sdk.regions;

import com.elnotec.sdk.location.LocationManager;
import com.elnotec.sdk.regions.geofence.RegionGeofence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the regions, their geofences and whether the device is inside each.
 */
public class RegionManager {
    public static RegionManager instance;

    public RegionEventListener eventListener = new RegionEventListener(this);
    public Map<String, RegionGeofence> regionsById = new HashMap<>();
    public Map<String, Boolean> regionStates = new HashMap<>();
    public List<RegionGeofence> monitoredRegions = new ArrayList<>();
    public List<RegionGeofence> pendingRegions = new ArrayList<>();

    public static RegionManager getInstance() {
        if (instance == null) {
            instance = new RegionManager();
        }
        return instance;
    }

    public void stopMonitoring() {
        for (RegionGeofence region : monitoredRegions) {
            LocationManager.getInstance().removeGeofence(region);
        }
        monitoredRegions.clear();
    }
}
