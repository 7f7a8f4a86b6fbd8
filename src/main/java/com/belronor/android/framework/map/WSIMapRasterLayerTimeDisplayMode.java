package com.belronor.android.framework.map;

/**
 * Which frames of its raster layer the map shows: the past ones or the future ones.
 */
public enum WSIMapRasterLayerTimeDisplayMode {
    PAST,
    FUTURE
}
