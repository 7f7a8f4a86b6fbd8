package com.belronor.android.framework.map.settings.rasterlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The raster layers of a settings mode ("layers" of the configuration, or of its "mode<n>" section when the mode has
 * one), the current one (kept in the default shared preferences, else the configured "defaultLayer") and how it shows
 * its frames. Listeners hear each change.
 */
public class WSIMapRasterLayerOverlaySettings implements RasterLayerSettings {

    private final SharedPreferences mPrefs;
    private final String mCurrentLayerKey;
    private final Map<String, Layer> mMapLayers = new LinkedHashMap<>();
    private final List<Layer> mUnidentifiableMapLayers = new ArrayList<>();
    private final List<OnRasterLayerSettingsChangedListener> mListeners = new CopyOnWriteArrayList<>();
    private Layer mCurrentLayer;
    private LayerDataDisplayMode mCurrentLayerDataDisplayMode = LayerDataDisplayMode.STATIC;
    private LayerTimeDisplayMode mCurrentLayerTimeDisplayMode = LayerTimeDisplayMode.PAST;

    public WSIMapRasterLayerOverlaySettings(Context context, JSONObject config, int mode) {
        if (config.has("mode" + mode)) {
            config = config.optJSONObject("mode" + mode);
        }
        JSONArray layers = config.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            Layer layer = new Layer(context, layers.optJSONObject(i));
            if (layer.getLayerID() != null) {
                mMapLayers.put(layer.getLayerID().getLayerIdentifier(), layer);
            } else {
                mUnidentifiableMapLayers.add(layer);
            }
        }
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mCurrentLayerKey = "map_current_raster_layer_" + mode;
        mCurrentLayer = mMapLayers.get(mPrefs.getString(mCurrentLayerKey, config.optString("defaultLayer")));
    }

    public Map<String, Layer> getMapLayers() {
        return Collections.unmodifiableMap(mMapLayers);
    }

    public Collection<Layer> getUnidentifiableMapLayers() {
        return Collections.unmodifiableList(mUnidentifiableMapLayers);
    }

    public boolean isLayerIdentifiable(Layer layer) {
        return layer.getLayerID() != null;
    }

    public Layer getCurrentLayer() {
        return mCurrentLayer;
    }

    public Layer getCurrentMapLayer() {
        return getCurrentLayer();
    }

    @Override
    public Layer getRasterLayer() {
        return getCurrentLayer();
    }

    public void setCurrentMapLayer(Layer layer) {
        if (layer != mCurrentLayer) {
            mCurrentLayer = layer;
            mPrefs.edit().putString(mCurrentLayerKey, layer.getLayerID().getLayerIdentifier()).apply();
            notifyChanged();
        }
    }

    public LayerDataDisplayMode getCurrentLayerDataDisplayMode() {
        return mCurrentLayerDataDisplayMode;
    }

    public void setCurrentLayerDataDisplayMode(LayerDataDisplayMode mode) {
        if (mode != mCurrentLayerDataDisplayMode) {
            mCurrentLayerDataDisplayMode = mode;
            notifyChanged();
        }
    }

    public LayerTimeDisplayMode getCurrentLayerTimeDisplayMode() {
        return mCurrentLayerTimeDisplayMode;
    }

    public void setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode mode) {
        if (mode != mCurrentLayerTimeDisplayMode) {
            mCurrentLayerTimeDisplayMode = mode;
            notifyChanged();
        }
    }

    public void addOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener) {
        mListeners.remove(listener);
    }

    private void notifyChanged() {
        for (OnRasterLayerSettingsChangedListener listener : mListeners) {
            listener.onRasterLayerSettingsChanged(this);
        }
    }
}
