package com.elnotec.sdk.api;

import android.location.Location;

import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.sdk.location.RoxLocation;
import com.elnotec.sdk.reporting.RemoteLocationReporter;

/**
 * Reports the locations the device gets anyway to the server, while reporting is enabled.
 */
public class OpportunisticLocationHandler {
    public static OpportunisticLocationHandler instance;

    public static OpportunisticLocationHandler getInstance() {
        if (instance == null) {
            instance = new OpportunisticLocationHandler();
        }
        return instance;
    }

    public void handleLocation(Location location) {
        if (LocationConfig.isReportingEnabled()) {
            if (null == RemoteLocationReporter.instance) {
                RemoteLocationReporter.instance = new RemoteLocationReporter();
            }
            RemoteLocationReporter.instance.report(new RoxLocation(location), RemoteLocationReporter.LocationReportType.OPPORTUNISTIC, 1);
        }
    }
}
