package com.elnotec.sdk.regions;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.actions.ActionManager;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.regions.receivers.RegionReceivers;

/**
 * Records a region entry or exit and broadcasts it to the action manager's region receivers.
 */
public class RegionEventListener {
    private final RegionManager regionManager;

    public RegionEventListener(RegionManager regionManager) {
        this.regionManager = regionManager;
    }

    public void onTransition(String regionId, boolean entered) {
        regionManager.regionStates.put(regionId, entered);
        ActionManager.getInstance();
        Intent intent = new Intent(entered ? RegionReceivers.ACTION_REGION_ENTER : RegionReceivers.ACTION_REGION_EXIT);
        intent.putExtra(ROXConsts.NotifGeoRegionId, regionId);
        LocalBroadcastManager.getInstance(ELNOTECService.appContext).sendBroadcast(intent);
    }
}
