package com.belronor.android.framework.app.settings.skin;

import org.json.JSONObject;

/**
 * Colours of the traffic screen: the bar of its layer controls.
 */
public class SkinTraffic {

    public final SkinHeader controls;

    public SkinTraffic(JSONObject config) {
        controls = new SkinHeader(config == null ? null : config.optJSONObject("controls"));
    }
}
