package com.belronor.android.framework.map.overlay.rasterlayer.model;

/**
 * The tiles of one frame of a raster layer.
 */
public interface ITileMap {

    /** The frame's time, UTC milliseconds. */
    long getTileTime();
}
