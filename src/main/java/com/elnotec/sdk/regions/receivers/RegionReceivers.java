package com.elnotec.sdk.regions.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnotec.sdk.external.ROXConsts;

import java.util.HashSet;
import java.util.Set;

/**
 * Receivers of region entries and exits, and the regions they have seen.
 */
public class RegionReceivers {
    public static final String ACTION_REGION_ENTER = ROXConsts.BROADCAST_PREFIX + ".region_enter";
    public static final String ACTION_REGION_EXIT = ROXConsts.BROADCAST_PREFIX + ".region_exit";

    public Set<String> monitoredRegions = new HashSet<>();
    public Set<String> enteredRegions = new HashSet<>();
    public Set<String> pendingEntries = new HashSet<>();
    public Set<String> pendingExits = new HashSet<>();

    public BroadcastReceiver enterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String regionId = intent.getStringExtra(ROXConsts.NotifGeoRegionId);
            pendingExits.remove(regionId);
            enteredRegions.add(regionId);
        }
    };

    public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String regionId = intent.getStringExtra(ROXConsts.NotifGeoRegionId);
            pendingEntries.remove(regionId);
            enteredRegions.remove(regionId);
        }
    };
}
