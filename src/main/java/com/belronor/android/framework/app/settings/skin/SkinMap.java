package com.belronor.android.framework.app.settings.skin;

import org.json.JSONObject;

/**
 * Colours of the map's controls: the footer bar under the map.
 */
public class SkinMap {

    public final SkinHeader footer;

    public SkinMap(JSONObject config) {
        footer = new SkinHeader(config == null ? null : config.optJSONObject("footer"));
    }
}
