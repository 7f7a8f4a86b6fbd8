package com.belronor.android.framework.map.settings.services;

import android.content.Context;

import org.json.JSONObject;

/**
 * The tile service the map reads its raster layers from: its id and address.
 */
public class WSIMapServicesSettings {

    private final String mServiceId;
    private final String mServicesUrl;

    public WSIMapServicesSettings(Context context, JSONObject config, int mode) {
        mServiceId = config.optString("serviceId");
        mServicesUrl = config.optString("servicesUrl");
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getServicesUrl() {
        return mServicesUrl;
    }
}
