package com.belronor.android.framework.map;

/**
 * A geo data overlay of the map (points and areas read from a service).
 */
public interface WSIMapGeoOverlay {

    String getName();
}
