package com.belronor.android.framework.map.settings.skin;

import android.content.Context;

import com.belronor.android.framework.map.WSIMapType;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map's look in a settings mode: its map type ("mapType" of the configuration).
 */
public class WSIMapSkinSettings {

    private final WSIMapType mMapViewType;
    private final List<OnWSIMapSkinSettingsChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public WSIMapSkinSettings(Context context, JSONObject config, int mode) {
        mMapViewType = WSIMapType.valueOf(config.optString("mapType", WSIMapType.NORMAL.name()));
    }

    public WSIMapType getMapViewType() {
        return mMapViewType;
    }

    public void addOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnWSIMapSkinSettingsChangedListener(OnWSIMapSkinSettingsChangedListener listener) {
        mListeners.remove(listener);
    }
}
