package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * The settings of the raster layer a map shows.
 */
public interface RasterLayerSettings {

    Layer getRasterLayer();
}
