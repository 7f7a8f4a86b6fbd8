package com.belronor.android.framework.map;

/**
 * How the map shows its raster layer's frames: looping through them, or standing on one.
 */
public enum WSIMapRasterLayerDataDisplayMode {
    LOOPING,
    STATIC
}
