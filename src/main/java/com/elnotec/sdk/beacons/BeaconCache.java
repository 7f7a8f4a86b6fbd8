package com.elnotec.sdk.beacons;

import com.elnotec.system.ble.IBeacon;

import java.util.HashMap;
import java.util.Map;

/**
 * The last sighting of each beacon seen, by "uuid:major:minor".
 */
public class BeaconCache {
    private static BeaconCache instance;

    private final Map<String, IBeacon> beacons = new HashMap<>();

    public static BeaconCache getInstance() {
        if (instance == null) {
            instance = new BeaconCache();
        }
        return instance;
    }

    public synchronized void put(IBeacon beacon) {
        beacons.put(beacon.proximityUuid + ":" + beacon.major + ":" + beacon.minor, beacon);
    }

    public synchronized void reset() {
        beacons.clear();
    }
}
