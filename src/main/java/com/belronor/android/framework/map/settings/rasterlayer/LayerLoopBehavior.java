package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Loop playing behavior of TileMap of raster layer
 */
public class LayerLoopBehavior {
    /**
     * The base class and SpreadTimeRange report custom behavior. Only ClosestTimeRange returns
     * false.
     */
    public boolean hasCustomBehavior() {
        return true;
    }

    public static class SpreadTimeRange extends LayerLoopBehavior {
        public int spreadMinutes;

        public SpreadTimeRange(int spreadMinutes) {
            this.spreadMinutes = spreadMinutes;
        }

        /**
         * Returns the index of the tile map whose time is closest to the
         * requested frame time.
         *
         * @param frameTimeMillies - time for which we request frame index (in
         *                         millis);
         * @param tileMaps - tile maps of the layer.
         */
        public int getClosestPastFrameIdx(final long frameTimeMillies,
                                          List<ITileMap> tileMaps) {
            // Picks the nearest time in either direction. Ties keep the lower index, and an empty
            // list returns 0.
            int closestPastFrameIdx = 0;
            long tmpClosestDelta = Long.MAX_VALUE;
            for (int i = 0; i < tileMaps.size(); i++) {
                long delta = tileMaps.get(i).getTileTime() - frameTimeMillies;
                delta = Math.abs(delta);
                if (delta < tmpClosestDelta) {
                    tmpClosestDelta = delta;
                    closestPastFrameIdx = i;
                }
            }
            return closestPastFrameIdx;
        }

        public long getFrameStepMilli(LayerTimeDisplayMode type, int frameSteps,
                                      List<ITileMap> tileMaps) {
            // Spreads the range over frameSteps frames, counting both ends: 60 minutes and 7 steps
            // give 3,600,000 / 6 = 600,000 ms. frameSteps must be at least 2.
            return TimeUnit.MINUTES.toMillis(spreadMinutes) / (frameSteps - 1);
        }

        public int getMaxFrameCount(LayerTimeDisplayMode type, int frameSteps,
                                    List<ITileMap> tileMaps) {
            return frameSteps;
        }
    }

    public static class ClosestTimeRange extends LayerLoopBehavior {
        @Override
        public boolean hasCustomBehavior() {
            return false;
        }
    }
}
