package com.belronor.android.framework.app.settings.skin;

import org.json.JSONObject;

/**
 * Colours of the navigation menu.
 */
public class SkinNavMenu {

    public final int textPrimaryColor;
    public final float textSecondaryColorOpacity;
    public final int separatorColor;
    public final int selectionBgColor;
    public final int itemBgColor;

    SkinNavMenu(JSONObject config) {
        textPrimaryColor = WSIAppSkinSettings.color(config, "textPrimaryColor", "#FFFFFF");
        textSecondaryColorOpacity = config == null ? .6f : (float) config.optDouble("textSecondaryColorOpacity", .6);
        separatorColor = WSIAppSkinSettings.color(config, "separatorColor", "#33FFFFFF");
        selectionBgColor = WSIAppSkinSettings.color(config, "selectionBgColor", "#1E5A8C");
        itemBgColor = WSIAppSkinSettings.color(config, "itemBgColor", "#0F2D46");
    }
}
