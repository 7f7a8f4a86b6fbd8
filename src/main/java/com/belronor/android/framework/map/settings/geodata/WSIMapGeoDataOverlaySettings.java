package com.belronor.android.framework.map.settings.geodata;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The geo data overlays (points and areas drawn over the map) of a settings mode: the service they are read from
 * ("servicesUrl" of the configuration) and which of them are shown, kept in the default shared preferences.
 * Listeners hear each change.
 */
public class WSIMapGeoDataOverlaySettings {

    public interface OnGeoDataOverlaySettingsChangedListener {
        void onGeoDataOverlaySettingsChanged(WSIMapGeoDataOverlaySettings settings);
    }

    private final String mServicesUrl;
    private final SharedPreferences mPrefs;
    private final String mEnabledKeyPrefix;
    private final List<OnGeoDataOverlaySettingsChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public WSIMapGeoDataOverlaySettings(Context context, JSONObject config, int mode) {
        mServicesUrl = config.optString("servicesUrl");
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEnabledKeyPrefix = "map_geo_overlay_" + mode + "_";
    }

    public String getServicesUrl() {
        return mServicesUrl;
    }

    public boolean isGeoOverlayEnabled(GeoDataType type) {
        return mPrefs.getBoolean(mEnabledKeyPrefix + type.name(), false);
    }

    public void setGeoOverlayEnabled(GeoDataType type, boolean enabled) {
        if (enabled != isGeoOverlayEnabled(type)) {
            mPrefs.edit().putBoolean(mEnabledKeyPrefix + type.name(), enabled).apply();
            for (OnGeoDataOverlaySettingsChangedListener listener : mListeners) {
                listener.onGeoDataOverlaySettingsChanged(this);
            }
        }
    }

    public void addOnGeoDataOverlaySettingsChangedListener(OnGeoDataOverlaySettingsChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnGeoDataOverlaySettingsChangedListener(OnGeoDataOverlaySettingsChangedListener listener) {
        mListeners.remove(listener);
    }
}
