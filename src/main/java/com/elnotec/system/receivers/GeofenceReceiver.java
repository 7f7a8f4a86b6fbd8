package com.elnotec.system.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.elnotec.sdk.external.ROXConsts;
import com.elnotec.sdk.regions.RegionManager;
import com.elnotec.system.logging.Logger;

/**
 * Receives geofence transitions (extras: the region id and the transition) and hands them to the region manager.
 */
public class GeofenceReceiver extends BroadcastReceiver {
    public static final String EXTRA_TRANSITION = "transition";

    @Override
    public void onReceive(Context context, Intent intent) {
        String regionId = intent.getStringExtra(ROXConsts.NotifGeoRegionId);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        Logger.debug("Geofence transition " + transition + " for region " + regionId);
        if (regionId != null && (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT)) {
            RegionManager.getInstance().eventListener.onTransition(regionId, transition == Geofence.GEOFENCE_TRANSITION_ENTER);
        }
    }
}
