package com.belronor.android.framework.app.settings.location;

import java.util.List;

public class LocationUtils {

    public static boolean isCurrentLocationExistsInStationList(WSILocation location, List<WSILocation> stations) {
        return location != null && stations.contains(location);
    }
}
