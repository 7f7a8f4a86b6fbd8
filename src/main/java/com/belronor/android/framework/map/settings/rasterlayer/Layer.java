package com.belronor.android.framework.map.settings.rasterlayer;

import android.content.Context;

import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ResourceUtils;

import org.json.JSONObject;

/**
 * A raster layer the map can show, from the configuration: its identifier (a layer without one can't be shown),
 * the tile product it is drawn from (its definition), name, logo and legend drawables, warning, whether it has
 * future frames, and how its loop is made ("loop": frames spread over minutes, else all the frames served).
 */
public class Layer {

    private final LayerID mLayerID;
    private final LayerDefinition mLayerDefinition;
    private final String mName;
    private final int mLogoNameResource;
    private final String mLegendImageName;
    private final String mWarningText;
    private final boolean mShowLoop;
    private final boolean mFutureSupported;
    private final LayerLoopBehavior mLoopBehavior;
    private final int mLoopFrames;

    public Layer(Context context, JSONObject config) {
        mLayerID = config.has("id") ? new LayerID(config.optString("id")) : null;
        mLayerDefinition = new LayerDefinition(config.optString("definition"));
        mName = config.optString("name");
        mLogoNameResource = ResourceUtils.getDrawableResourceId(config.optString("logo", null), context, -1);
        mLegendImageName = config.optString("legend", null);
        mWarningText = config.optString("warning", null);
        mShowLoop = config.optBoolean("showLoop", true);
        mFutureSupported = config.optBoolean("future", false);
        JSONObject loop = config.optJSONObject("loop");
        mLoopBehavior = loop != null ? new LayerLoopBehavior.SpreadTimeRange(loop.optInt("spreadMinutes"))
                : new LayerLoopBehavior.ClosestTimeRange();
        mLoopFrames = loop != null ? loop.optInt("frames") : 0;
    }

    public LayerID getLayerID() {
        return mLayerID;
    }

    public LayerDefinition getLayerDefinition() {
        return mLayerDefinition;
    }

    public String getName(Context context) {
        return mName;
    }

    /** The logo's drawable, -1 when it has none. */
    public int getLogoNameResource() {
        return mLogoNameResource;
    }

    public String getWarningText() {
        return mWarningText;
    }

    public boolean isShowLoop() {
        return mShowLoop;
    }

    public boolean isShowLegend() {
        return mLegendImageName != null;
    }

    /** The legend drawable's name (the configured legends show no units). */
    public String getLegendImageName(WSIMapMeasurementUnitsSettings unitsSettings) {
        return mLegendImageName;
    }

    public boolean isFutureSupported() {
        return mFutureSupported;
    }

    public LayerLoopBehavior getLoopBehavior() {
        return mLoopBehavior;
    }

    /** How many frames the loop shows when it spreads them over a time range. */
    public int getLoopFrames() {
        return mLoopFrames;
    }

    public static class LayerID {
        private final String mLayerIdentifier;

        LayerID(String layerIdentifier) {
            mLayerIdentifier = layerIdentifier;
        }

        public String getLayerIdentifier() {
            return mLayerIdentifier;
        }
    }

    /** The tile product of the tile service that the layer is drawn from. */
    public static class LayerDefinition {
        private final String mId;

        LayerDefinition(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
