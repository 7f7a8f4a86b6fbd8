package com.belronor.android.framework.map.overlay;

/**
 * Controls what the map shows over itself.
 */
public interface WSIMapController {

    void dismissMapGeoCallout(boolean animated);
}
