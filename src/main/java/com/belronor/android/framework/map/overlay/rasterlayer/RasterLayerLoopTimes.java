/*
 * List of frame times for a raster loop, with the loop's start and step in milliseconds.
 */
package com.belronor.android.framework.map.overlay.rasterlayer;

import java.util.ArrayList;

public class RasterLayerLoopTimes extends ArrayList<Long> {

    public final long startMilli;
    public final long stepMilli;

    public RasterLayerLoopTimes(long startMilli, long stepMilli) {
        super();
        this.startMilli = startMilli;
        this.stepMilli = stepMilli;
    }

    /**
     * Appends only the closest matched time to the list.
     */
    public void add(long idealTimeMilli, long closestMilli) {
        add(Long.valueOf(closestMilli));
    }
}
