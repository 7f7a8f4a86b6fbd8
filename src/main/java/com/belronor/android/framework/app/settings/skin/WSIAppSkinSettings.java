package com.belronor.android.framework.app.settings.skin;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's colours.
 */
public class WSIAppSkinSettings {

    private final SkinNavMenu mNavMenuSkin;
    private final SkinHeader mHeaderSkin;

    public WSIAppSkinSettings(Context context, JSONObject config) {
        mNavMenuSkin = new SkinNavMenu(config.optJSONObject("navMenu"));
        mHeaderSkin = new SkinHeader(config.optJSONObject("header"));
    }

    public SkinNavMenu getNavMenuSkin() {
        return mNavMenuSkin;
    }

    public SkinHeader getHeaderSkin() {
        return mHeaderSkin;
    }

    static int color(JSONObject config, String name, String defaultColor) {
        return android.graphics.Color.parseColor(config == null ? defaultColor : config.optString(name, defaultColor));
    }
}
