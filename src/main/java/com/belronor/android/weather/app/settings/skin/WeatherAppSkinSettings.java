package com.belronor.android.weather.app.settings.skin;

import android.content.Context;

import com.belronor.android.framework.app.settings.skin.SkinMap;
import com.belronor.android.framework.app.settings.skin.SkinTraffic;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;

import org.json.JSONObject;

/**
 * The weather app's colours: the framework's, and those of its map and traffic screens ("map" and "traffic" of the
 * configuration).
 */
public class WeatherAppSkinSettings extends WSIAppSkinSettings {

    private final SkinMap mMapSkin;
    private final SkinTraffic mTrafficSkin;

    public WeatherAppSkinSettings(Context context, JSONObject config) {
        super(context, config);
        mMapSkin = new SkinMap(config.optJSONObject("map"));
        mTrafficSkin = new SkinTraffic(config.optJSONObject("traffic"));
    }

    public SkinMap getMapSkin() {
        return mMapSkin;
    }

    public SkinTraffic getTrafficSkin() {
        return mTrafficSkin;
    }
}
