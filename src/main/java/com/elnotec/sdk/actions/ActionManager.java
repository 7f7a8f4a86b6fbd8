package com.elnotec.sdk.actions;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.regions.receivers.RegionReceivers;

/**
 * Listens for region entries and exits within the application.
 */
public class ActionManager {
    public static ActionManager instance;

    public RegionReceivers regionReceivers = new RegionReceivers();

    private ActionManager() {
        LocalBroadcastManager.getInstance(ELNOTECService.appContext).registerReceiver(regionReceivers.enterReceiver, new IntentFilter(RegionReceivers.ACTION_REGION_ENTER));
        LocalBroadcastManager.getInstance(ELNOTECService.appContext).registerReceiver(regionReceivers.exitReceiver, new IntentFilter(RegionReceivers.ACTION_REGION_EXIT));
    }

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }
}
