package com.elnotec.sdk.regions.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The last known state (inside or not) of each region, by region id.
 */
public class RegionStateCache {
    private static RegionStateCache instance;

    public final Map<String, Boolean> states = new HashMap<>();

    public static RegionStateCache getInstance() {
        if (instance == null) {
            instance = new RegionStateCache();
        }
        return instance;
    }

    public void reset() {
        states.clear();
    }
}
