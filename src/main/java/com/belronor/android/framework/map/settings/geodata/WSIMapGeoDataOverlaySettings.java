package com.belronor.android.framework.map.settings.geodata;

import android.content.Context;

import org.json.JSONObject;

/**
 * The geo data overlays (points and areas drawn over the map) of a settings mode.
 */
public class WSIMapGeoDataOverlaySettings {

    public WSIMapGeoDataOverlaySettings(Context context, JSONObject config, int mode) {
    }
}
