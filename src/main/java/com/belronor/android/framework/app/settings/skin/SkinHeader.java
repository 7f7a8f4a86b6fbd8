package com.belronor.android.framework.app.settings.skin;

import org.json.JSONObject;

/**
 * Colours of a screen's top bar.
 */
public class SkinHeader {

    public final int color;
    public final int separatorColor;

    public SkinHeader(JSONObject config) {
        color = WSIAppSkinSettings.color(config, "color", "#0F2D46");
        separatorColor = WSIAppSkinSettings.color(config, "separatorColor", "#33FFFFFF");
    }
}
