package com.belronor.android.framework.map.settings.rasterlayer;

public interface OnRasterLayerSettingsChangedListener {

    void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings);
}
