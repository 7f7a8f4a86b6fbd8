package com.belronor.android.framework.map.settings.services;

import android.content.Context;

import org.json.JSONObject;

/**
 * The tile service the map reads its raster layers from: its id and address, and the map SDK's key.
 */
public class WSIMapServicesSettings {

    private final String mServiceId;
    private final String mServicesUrl;
    private final String mSdkKey;

    public WSIMapServicesSettings(Context context, JSONObject config, int mode) {
        mServiceId = config.optString("serviceId");
        mServicesUrl = config.optString("servicesUrl");
        mSdkKey = config.optString("sdkKey", null);
    }

    public String getServiceId() {
        return mServiceId;
    }

    public String getServicesUrl() {
        return mServicesUrl;
    }

    public String getSdkKey() {
        return mSdkKey;
    }
}
