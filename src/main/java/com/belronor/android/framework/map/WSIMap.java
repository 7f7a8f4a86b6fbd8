package com.belronor.android.framework.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.R;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterLayerLoopTimes;
import com.belronor.android.framework.map.overlay.rasterlayer.model.ITileMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.map.settings.skin.WSIMapSkinSettings;
import com.belronor.android.framework.utils.ServiceUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The weather map over a Google map: it shows the raster layer its settings mode chooses, reads the layer's frames
 * from the tile service, loops through them or stands on one, shows the traffic incidents around its centre as
 * markers when its settings mode shows them (GET {servicesUrl}/incidents?lat=..&lon=.. answers {"incidents":
 * [{"lat", "lon", "type", "severity", "description"}, ...]}), and tells its delegate. It serves only what its SDK
 * type opens: the traffic flow layers and incidents with traffic data, the other (weather) layers with weather data.
 */
public class WSIMap implements WSIMapController, OnRasterLayerSettingsChangedListener, GoogleMap.OnCameraIdleListener,
        WSIMapGeoDataOverlaySettings.OnGeoDataOverlaySettingsChangedListener {

    private static final long LOOP_FRAME_DELAY_MS = 500;

    private final WSIMapView mView;
    private final WSIMapSettingsHolder mSettings;
    private final boolean mKept;
    private final SDKType mSdkType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mLoopStep = new Runnable() {
        @Override
        public void run() {
            showFrame((mFrame + 1) % Math.max(1, mActiveRasterLayer.getFrames().size()));
            scheduleLoopStep();
        }
    };
    private final WSIMapGeoOverlay mTrafficIncidentsOverlay = new WSIMapGeoOverlay() {
        @Override
        public String getName() {
            return GeoDataType.TRAFFIC_INCIDENT.name();
        }
    };
    private final List<Marker> mGeoOverlayMarkers = new ArrayList<>();
    private AsyncTask<Void, Void, List<GeoOverlayItem>> mGeoOverlayTask;
    private GoogleMap mGoogleMap;
    private WSIMapViewDelegate mDelegate;
    private WSIMapRasterLayer mActiveRasterLayer;
    private AsyncTask<Void, Void, List<ITileMap>> mTileMapsTask;
    private int mFrame;
    private boolean mLooping;
    private boolean mResumed;
    private boolean mOverlaysVisible = true;
    private GoogleMap.OnCameraIdleListener mOnCameraIdleListener;

    /**
     * A kept map follows its settings from now on, before the screens that show it register for them, so that they
     * find it changed when they hear them; another map follows them while it is started.
     */
    WSIMap(WSIMapView view, int settingsMode, boolean kept, SDKType sdkType) {
        mView = view;
        mSettings = new WSIMapSettingsHolder(view.getContext(), settingsMode);
        mKept = kept;
        mSdkType = sdkType;
        if (kept) {
            mSettings.getSettings(WSIMapRasterLayerOverlaySettings.class).addOnRasterLayerSettingsChangedListener(this);
            mSettings.getSettings(WSIMapGeoDataOverlaySettings.class).addOnGeoDataOverlaySettingsChangedListener(this);
        }
    }

    void setGoogleMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        googleMap.setOnCameraIdleListener(this);
        googleMap.setMapType(mSettings.getSettings(WSIMapSkinSettings.class).getMapViewType().ordinal());
    }

    void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    public boolean isReady() {
        return mGoogleMap != null;
    }

    // ------------------------------------------------------------------ the Google map

    public CameraPosition getCameraPosition() {
        return isReady() ? mGoogleMap.getCameraPosition() : null;
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        mGoogleMap.animateCamera(update, durationMs, callback);
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        mGoogleMap.setPadding(left, top, right, bottom);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(enabled);
    }

    public void moveCamera(CameraUpdate update) {
        mGoogleMap.moveCamera(update);
    }

    /** The screen's listener, told after the map has read its geo overlays for the new camera position. */
    public void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public WSIMapType getMapType() {
        return WSIMapType.values()[mGoogleMap.getMapType()];
    }

    public void setMapType(WSIMapType mapType) {
        mGoogleMap.setMapType(mapType.ordinal());
    }

    public void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener) {
        mGoogleMap.setOnMarkerDragListener(listener);
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter) {
        mGoogleMap.setInfoWindowAdapter(adapter);
    }

    /** Shows or hides the weather over the base map. */
    public void setMapOverlaysVisibility(boolean visible) {
        mOverlaysVisible = visible;
        mView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        return mGoogleMap.addMarker(options);
    }

    public void setMapLocationPinVisibility(boolean visible) {
        // this map draws no pin of its own at the current location: the screens add their pins as markers
    }

    /** A picture of the map with its raster layer's frame. */
    public void snapshot(final GoogleMap.SnapshotReadyCallback callback, Bitmap bitmap) {
        mGoogleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                drawRasterLayer(new Canvas(snapshot));
                callback.onSnapshotReady(snapshot);
            }
        }, bitmap);
    }

    // ------------------------------------------------------------------ geo overlays

    @Override
    public void dismissMapGeoCallout(boolean animated) {
        // no geo callout is shown: the incidents are markers
    }

    @Override
    public void onCameraIdle() {
        invalidateGeoOverlays();
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    @Override
    public void onGeoDataOverlaySettingsChanged(WSIMapGeoDataOverlaySettings settings) {
        invalidateGeoOverlays();
    }

    /** Reads the shown geo overlays again around the map's centre, or takes them off when none is shown. */
    public void invalidateGeoOverlays() {
        if (mGeoOverlayTask != null) {
            mGeoOverlayTask.cancel(false);
            mGeoOverlayTask = null;
        }
        WSIMapGeoDataOverlaySettings settings = mSettings.getSettings(WSIMapGeoDataOverlaySettings.class);
        if (!isReady() || !mSdkType.isTrafficDataEnabled() || !settings.isGeoOverlayEnabled(GeoDataType.TRAFFIC_INCIDENT)) {
            showGeoOverlayItems(Collections.<GeoOverlayItem>emptyList());
            return;
        }
        LatLng center = mGoogleMap.getCameraPosition().target;
        final String url = String.format(Locale.US, "%s/incidents?lat=%.5f&lon=%.5f", settings.getServicesUrl(),
                center.latitude, center.longitude);
        mGeoOverlayTask = new AsyncTask<Void, Void, List<GeoOverlayItem>>() {
            @Override
            protected List<GeoOverlayItem> doInBackground(Void... params) {
                try {
                    JSONArray incidents = new JSONObject(ServiceUtils.loadResourceAsString(url, "UTF-8")).getJSONArray("incidents");
                    List<GeoOverlayItem> items = new ArrayList<>(incidents.length());
                    for (int i = 0; i < incidents.length(); i++) {
                        JSONObject incident = incidents.getJSONObject(i);
                        items.add(new GeoOverlayItem(new LatLng(incident.getDouble("lat"), incident.getDouble("lon")),
                                incident.optString("description"),
                                new TrafficIncident(incident.optString("type"), incident.optString("severity"))));
                    }
                    return items;
                } catch (ConnectionException | JSONException e) {
                    ALog.w.tagMsg(this, "the traffic incidents can't be read", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<GeoOverlayItem> items) {
                mGeoOverlayTask = null;
                if (items == null) {
                    if (mDelegate != null) {
                        mDelegate.onGeoOverlayUpdateFailed(mTrafficIncidentsOverlay);
                    }
                    return;
                }
                showGeoOverlayItems(items);
                if (mDelegate != null) {
                    mDelegate.onGeoOverlayUpdated(mTrafficIncidentsOverlay);
                }
            }
        }.execute();
    }

    private void showGeoOverlayItems(List<GeoOverlayItem> items) {
        for (Marker marker : mGeoOverlayMarkers) {
            marker.remove();
        }
        mGeoOverlayMarkers.clear();
        for (GeoOverlayItem item : items) {
            mGeoOverlayMarkers.add(mGoogleMap.addMarker(new MarkerOptions().position(item.getPosition())
                    .title(item.getDescription()).snippet(item.getGeoObject().getSummary())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapsettingsicontrafficincident))));
        }
    }

    // ------------------------------------------------------------------ raster layer

    @Override
    public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
        applyRasterLayerSettings();
    }

    /** Reads the active raster layer's frames again. */
    public void invalidateRasterLayer() {
        if (mTileMapsTask != null) {
            mTileMapsTask.cancel(false);
            mTileMapsTask = null;
        }
        final WSIMapRasterLayer rasterLayer = mActiveRasterLayer;
        if (rasterLayer == null) {
            return;
        }
        final String servicesUrl = mSettings.getSettings(WSIMapServicesSettings.class).getServicesUrl();
        mTileMapsTask = new AsyncTask<Void, Void, List<ITileMap>>() {
            @Override
            protected List<ITileMap> doInBackground(Void... params) {
                try {
                    return rasterLayer.loadTileMaps(servicesUrl);
                } catch (ConnectionException | JSONException e) {
                    ALog.w.tagMsg(this, "the frames of ", rasterLayer.getLayer().getName(mView.getContext()), " can't be read", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<ITileMap> tileMaps) {
                onTileMapsLoaded(rasterLayer, tileMaps);
            }
        }.execute();
    }

    public void setActiveRasterLayerTilesFrame(int frame) {
        if (mActiveRasterLayer != null) {
            showFrame(frame);
        }
    }

    /** Shows the settings' raster layer with its frames as the tile service has them now. */
    void onStart() {
        mSettings.getSettings(WSIMapRasterLayerOverlaySettings.class).addOnRasterLayerSettingsChangedListener(this);
        mSettings.getSettings(WSIMapGeoDataOverlaySettings.class).addOnGeoDataOverlaySettingsChangedListener(this);
        invalidateGeoOverlays();
        if (!applyRasterLayerSettings()) {
            invalidateRasterLayer();
        }
    }

    void onResume() {
        mResumed = true;
        scheduleLoopStep();
    }

    void onPause() {
        mResumed = false;
        scheduleLoopStep();
    }

    void onStop() {
        if (!mKept) {
            mSettings.getSettings(WSIMapRasterLayerOverlaySettings.class).removeOnRasterLayerSettingsChangedListener(this);
            mSettings.getSettings(WSIMapGeoDataOverlaySettings.class).removeOnGeoDataOverlaySettingsChangedListener(this);
        }
        if (mTileMapsTask != null) {
            mTileMapsTask.cancel(false);
            mTileMapsTask = null;
        }
        if (mGeoOverlayTask != null) {
            mGeoOverlayTask.cancel(false);
            mGeoOverlayTask = null;
        }
    }

    /** The raster layer's picture: its name and the time of the frame shown (the tiles are not drawn here). */
    void drawRasterLayer(Canvas canvas) {
        if (mActiveRasterLayer == null || !mOverlaysVisible) {
            return;
        }
        List<ITileMap> frames = mActiveRasterLayer.getFrames();
        SimpleDateFormat utc = new SimpleDateFormat("HH:mm 'UTC'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String text = mActiveRasterLayer.getLayer().getName(mView.getContext())
                + (frames.isEmpty() ? "" : "  " + utc.format(new Date(frames.get(mFrame).getTileTime())));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 60, 140));
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, canvas.getWidth() / 2f, canvas.getHeight() / 3f, paint);
    }

    /** Follows the settings; true when it began reading the frames of another layer or time. */
    private boolean applyRasterLayerSettings() {
        WSIMapRasterLayerOverlaySettings settings = mSettings.getSettings(WSIMapRasterLayerOverlaySettings.class);
        Layer layer = settings.getCurrentLayer();
        if (layer != null && !(layer.getLayerDefinition().getId().startsWith("traffic_flow")
                ? mSdkType.isTrafficDataEnabled() : mSdkType.isWeatherDataEnabled())) {
            layer = null;
        }
        LayerTimeDisplayMode timeDisplayMode = settings.getCurrentLayerTimeDisplayMode();
        boolean changed = false;
        if (mActiveRasterLayer == null || mActiveRasterLayer.getLayer() != layer
                || mActiveRasterLayer.getTimeDisplayMode() != timeDisplayMode) {
            boolean timeDisplayModeChanged = mActiveRasterLayer != null && mActiveRasterLayer.getTimeDisplayMode() != timeDisplayMode;
            mActiveRasterLayer = layer != null ? new WSIMapRasterLayer(layer, timeDisplayMode) : null;
            mFrame = 0;
            if (timeDisplayModeChanged && mDelegate != null) {
                mDelegate.onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode.valueOf(timeDisplayMode.name()));
            }
            invalidateRasterLayer();
            scheduleLoopStep();
            changed = true;
        }
        boolean looping = settings.getCurrentLayerDataDisplayMode() == LayerDataDisplayMode.LOOPING;
        if (looping != mLooping) {
            mLooping = looping;
            scheduleLoopStep();
            if (mDelegate != null) {
                mDelegate.onActiveRasterLayerDataDisplayModeChanged(looping
                        ? WSIMapRasterLayerDataDisplayMode.LOOPING : WSIMapRasterLayerDataDisplayMode.STATIC);
            }
        }
        return changed;
    }

    private void onTileMapsLoaded(WSIMapRasterLayer rasterLayer, List<ITileMap> tileMaps) {
        mTileMapsTask = null;
        if (rasterLayer != mActiveRasterLayer) {
            return;
        }
        if (tileMaps == null) {
            if (mDelegate != null) {
                mDelegate.onActiveRasterLayerTilesUpdateFailed(mSettings.getSettings(WSIMapServicesSettings.class).getServiceId());
            }
            return;
        }
        RasterLayerLoopTimes loopTimes = rasterLayer.setTileMaps(tileMaps);
        if (loopTimes != null && mDelegate != null) {
            mDelegate.onActveRasterLayerLoopTimesChanged(loopTimes);
        }
        // standing, the layer shows its newest past frame or its first future one
        showFrame(rasterLayer.getTimeDisplayMode() == LayerTimeDisplayMode.PAST ? rasterLayer.getFrames().size() - 1 : 0);
    }

    private void showFrame(int frame) {
        List<ITileMap> frames = mActiveRasterLayer.getFrames();
        mFrame = Math.max(0, Math.min(frame, frames.size() - 1));
        mView.invalidate();
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerTilesFrameChanged(mFrame, frames.size(),
                    frames.isEmpty() ? 0 : frames.get(mFrame).getTileTime());
        }
    }

    private void scheduleLoopStep() {
        mHandler.removeCallbacks(mLoopStep);
        if (mLooping && mResumed && mActiveRasterLayer != null) {
            mHandler.postDelayed(mLoopStep, LOOP_FRAME_DELAY_MS);
        }
    }
}
