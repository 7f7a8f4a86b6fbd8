package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

/**
 * The traffic screen's settings: its map's layers (traffic flows alone, over radar, over road weather) and
 * incident overlay, which are those of the traffic settings mode, and the map's centre and zoom, kept in the
 * default shared preferences when the screen is left.
 */
public class WSIAppTrafficSettings {

    private static final String MAP_ZOOM_KEY = "traffic_map_zoom";
    private static final String MAP_LAT_LNG_KEY = "traffic_map_lat_lng";

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public WSIAppTrafficSettings(Context context, JSONObject config) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Whether the video traffic feed (MRSS) is set up: the app has no video traffic screen, so it is not. */
    public boolean mrssSettingsInititalized() {
        return false;
    }

    public void saveMapZoomLevel(float zoomLevel) {
        mPrefs.edit().putFloat(MAP_ZOOM_KEY, zoomLevel).apply();
    }

    /** The kept zoom, 0 when none is kept. */
    public float getMapZoomLevel() {
        return mPrefs.getFloat(MAP_ZOOM_KEY, 0);
    }

    public void saveMapLatLng(LatLng latLng) {
        mPrefs.edit().putString(MAP_LAT_LNG_KEY, latLng.latitude + "," + latLng.longitude).apply();
    }

    /** The kept centre, and whether it is the GPS position (null when none is kept). */
    public Pair<LatLng, Boolean> getMapLatLng() {
        String saved = mPrefs.getString(MAP_LAT_LNG_KEY, null);
        if (saved == null) {
            return null;
        }
        String[] parts = saved.split(",");
        LatLng latLng = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        WSILocation gps = getSettings(WSIAppLocationsSettings.class).getGPSLocation();
        return new Pair<>(latLng, gps != null && latLng.equals(gps.getGeoPoint()));
    }

    /** Shows the traffic flows: the traffic map takes the plain flow layer when it has no layer yet. */
    public void setTrafficFlowOverlayEnabled(boolean enabled) {
        WSIMapRasterLayerOverlaySettings settings = getSettings(WSIMapRasterLayerOverlaySettings.class);
        if (enabled && settings.getCurrentLayer() == null) {
            settings.setCurrentMapLayer(getTrafficFlowLayer(settings));
        }
    }

    public boolean isTrafficIncidentOverlayEnabled() {
        return getSettings(WSIMapGeoDataOverlaySettings.class).isGeoOverlayEnabled(GeoDataType.TRAFFIC_INCIDENT);
    }

    public void setTrafficIncidentOverlayEnabled(boolean enabled) {
        getSettings(WSIMapGeoDataOverlaySettings.class).setGeoOverlayEnabled(GeoDataType.TRAFFIC_INCIDENT, enabled);
    }

    public Layer getTrafficFlowLayer(WSIMapRasterLayerOverlaySettings settings) {
        return settings.getMapLayers().get("TrafficFlows");
    }

    public Layer getTrafficFlowAndRadarLayer(WSIMapRasterLayerOverlaySettings settings) {
        return settings.getMapLayers().get("TrafficFlowsOverRadar");
    }

    public Layer getTrafficFlowAndRoadsLayer(WSIMapRasterLayerOverlaySettings settings) {
        return settings.getMapLayers().get("TrafficFlowsOverRoadWeather");
    }

    private <T> T getSettings(Class<T> settingsClass) {
        return WSIApp.from(mContext).getSettingsManager().getSettings(settingsClass, WSIAppSettingsMode.MODE_TRAFFIC);
    }
}
