package com.elnotec.sdk.api;

import android.location.Location;

import com.elnotec.sdk.location.LocationBlock;

/**
 * A lasting location block that hands each location to the opportunistic location handler.
 */
public class OpportunisticLocationReceiver implements LocationBlock {
    private final OpportunisticLocationHandler handler;

    public OpportunisticLocationReceiver(OpportunisticLocationHandler handler) {
        this.handler = handler;
    }

    @Override
    public String getName() {
        return "OpportunisticLocationReceiver";
    }

    @Override
    public void onLocation(Location location) {
        handler.handleLocation(location);
    }

    @Override
    public boolean isComplete() {
        return false;
    }
}
