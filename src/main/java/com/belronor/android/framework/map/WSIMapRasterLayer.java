package com.belronor.android.framework.map;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerLoopBehavior;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.utils.ServiceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A layer the map shows in its past or future time, with its frames: the tile maps the tile service has for it
 * (GET {servicesUrl}/{layer definition}/{past|future} answers {"times": [UTC ms, ...]}, oldest first), or those
 * its loop behaviour picks from them.
 */
public class WSIMapRasterLayer {

    private final Layer mLayer;
    private final LayerTimeDisplayMode mTimeDisplayMode;
    private List<ITileMap> mFrames = Collections.emptyList();

    WSIMapRasterLayer(Layer layer, LayerTimeDisplayMode timeDisplayMode) {
        mLayer = layer;
        mTimeDisplayMode = timeDisplayMode;
    }

    public Layer getLayer() {
        return mLayer;
    }

    LayerTimeDisplayMode getTimeDisplayMode() {
        return mTimeDisplayMode;
    }

    List<ITileMap> getFrames() {
        return mFrames;
    }

    /** Reads the layer's tile maps from the tile service; on a worker thread. */
    List<ITileMap> loadTileMaps(String servicesUrl) throws ConnectionException, JSONException {
        String url = servicesUrl + "/" + mLayer.getLayerDefinition().getId() + "/" + mTimeDisplayMode.name().toLowerCase(Locale.US);
        JSONArray times = new JSONObject(ServiceUtils.loadResourceAsString(url, "UTF-8")).getJSONArray("times");
        List<ITileMap> tileMaps = new ArrayList<>(times.length());
        for (int i = 0; i < times.length(); i++) {
            final long time = times.getLong(i);
            tileMaps.add(new ITileMap() {
                @Override
                public long getTileTime() {
                    return time;
                }
            });
        }
        return tileMaps;
    }

    /**
     * Takes the tile maps as the frames: all of them, or, when the layer spreads its loop over a time range, the
     * closest tile map to each step of the range (ending with the newest past frame, or starting with the first
     * future one). Gives the times of such a loop, else null.
     */
    RasterLayerLoopTimes setTileMaps(List<ITileMap> tileMaps) {
        LayerLoopBehavior behavior = mLayer.getLoopBehavior();
        if (!behavior.hasCustomBehavior() || mLayer.getLoopFrames() < 2 || tileMaps.isEmpty()) {
            mFrames = tileMaps;
            return null;
        }
        LayerLoopBehavior.SpreadTimeRange spread = (LayerLoopBehavior.SpreadTimeRange) behavior;
        int count = spread.getMaxFrameCount(mTimeDisplayMode, mLayer.getLoopFrames(), tileMaps);
        long step = spread.getFrameStepMilli(mTimeDisplayMode, count, tileMaps);
        long start = mTimeDisplayMode == LayerTimeDisplayMode.PAST
                ? tileMaps.get(tileMaps.size() - 1).getTileTime() - step * (count - 1)
                : tileMaps.get(0).getTileTime();
        RasterLayerLoopTimes loopTimes = new RasterLayerLoopTimes(start, step);
        List<ITileMap> frames = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ITileMap closest = tileMaps.get(spread.getClosestPastFrameIdx(start + step * i, tileMaps));
            loopTimes.add(start + step * i, closest.getTileTime());
            frames.add(closest);
        }
        mFrames = frames;
        return loopTimes;
    }
}
