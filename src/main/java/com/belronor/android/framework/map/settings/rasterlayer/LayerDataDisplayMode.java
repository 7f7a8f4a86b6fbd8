package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * How the current raster layer shows its frames: looping through them, or standing on one.
 */
public enum LayerDataDisplayMode {
    LOOPING,
    STATIC
}
