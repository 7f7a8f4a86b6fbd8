package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;

/**
 * What the screen showing a map hears from it.
 */
public interface WSIMapViewDelegate {

    /** A geo callout is to be shown; true when the screen shows it itself. */
    boolean onShowGeoCalloutView(View view, GeoDataType geoDataType);

    void onDismissGeoCalloutView();

    /** The raster layer shows another frame: its index, the number of frames and its time (0 when it has none). */
    void onActiveRasterLayerTilesFrameChanged(int frame, int framesCount, long frameTimeUTC);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode);

    /** The times the raster layer's loop shows, when the layer picks them over a time range. */
    void onActveRasterLayerLoopTimesChanged(RasterLayerLoopTimes loopTimes);

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    /** The raster layer's frames could not be read from the tile service of the id. */
    void onActiveRasterLayerTilesUpdateFailed(String serviceId);
}
