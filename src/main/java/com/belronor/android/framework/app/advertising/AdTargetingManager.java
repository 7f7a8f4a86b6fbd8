package com.belronor.android.framework.app.advertising;

import android.os.Bundle;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;

/**
 * Targets the ads at the place the user follows: the app's current location goes into each request's extras.
 */
public class AdTargetingManager {

    private final WSIApp mWsiApp;

    AdTargetingManager(WSIApp wsiApp) {
        mWsiApp = wsiApp;
    }

    public boolean hasAdTargeting() {
        return getLocation() != null;
    }

    /** Adds the targeting to the extras of the provider's ad request. */
    public void addTargeting(Object provider, Bundle extras) {
        WSILocation location = getLocation();
        if (location != null) {
            extras.putString("lat", String.valueOf(location.getGeoPoint().latitude));
            extras.putString("lon", String.valueOf(location.getGeoPoint().longitude));
        }
    }

    private WSILocation getLocation() {
        return mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
    }
}
