package com.belronor.android.framework.app.settings.location;

/**
 * Told when the current location, or the list of saved locations, changes.
 */
public interface CurrentLocationChangeListener {
    void onCurrentLocationChanged(WSILocation location);
}
