package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Which frames of the current raster layer are shown: the past ones (observed) or the future ones (forecast).
 */
public enum LayerTimeDisplayMode {
    PAST,
    FUTURE;

    /** Whether the layer has frames of this time. */
    public boolean supported(Layer layer, WSIMapRasterLayerOverlaySettings settings) {
        return this == PAST || layer.isFutureSupported();
    }
}
