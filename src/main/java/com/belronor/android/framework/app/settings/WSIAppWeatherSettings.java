package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * Where the weather service is.
 */
public class WSIAppWeatherSettings {

    private final String mWeatherUrl;

    public WSIAppWeatherSettings(Context context, JSONObject config) {
        mWeatherUrl = config.optString("url");
    }

    public String getWeatherUrl() {
        return mWeatherUrl;
    }
}
