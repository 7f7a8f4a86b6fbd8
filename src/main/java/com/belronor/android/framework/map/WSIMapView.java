package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * The view of a weather map of one settings mode: a Google map with the {@link WSIMap} over it. The screen that
 * shows it passes on its life (start, resume, pause, stop) and hears the map through its delegate. The map SDK's key
 * (the map services' sdkKey setting) decides what the map serves: an invalid or missing one refuses the map.
 */
public class WSIMapView extends FrameLayout implements OnMapReadyCallback {

    private final WSIMap mWsiMap;
    private final MapView mMapView;
    private final Rect mCalloutDialogMargins = new Rect();
    private GoogleMap mGoogleMap;
    private OnMapReadyCallback mOnMapReadyCallback;

    /** A kept map view serves one screen after another; another serves one screen once. */
    public WSIMapView(Context context, int settingsMode, boolean kept) {
        super(context);
        SDKType sdkType = SDKType.getTypeFromKey(new WSIMapSettingsHolder(context, settingsMode)
                .getSettings(WSIMapServicesSettings.class).getSdkKey());
        mMapView = new MapView(context);
        mMapView.onCreate(null);
        addView(mMapView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWsiMap = new WSIMap(this, settingsMode, kept, sdkType);
        mMapView.getMapAsync(this);
    }

    public static boolean isReady(WSIMapView mapView) {
        return mapView != null && mapView.isReady();
    }

    public boolean isReady() {
        return mGoogleMap != null;
    }

    public WSIMap getWSIMap() {
        return mWsiMap;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mWsiMap.setDelegate(delegate);
    }

    /** The callback hears when the map is ready, at once (after this call) when it already is. */
    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        mOnMapReadyCallback = callback;
        if (callback != null && isReady()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnMapReadyCallback == callback) {
                        callback.onMapReady(mGoogleMap);
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mWsiMap.setGoogleMap(googleMap);
        if (mOnMapReadyCallback != null) {
            mOnMapReadyCallback.onMapReady(googleMap);
        }
    }

    public void onStart() {
        mMapView.onStart();
        mWsiMap.onStart();
    }

    public void onResume() {
        mMapView.onResume();
        mWsiMap.onResume();
    }

    public void onPause() {
        mWsiMap.onPause();
        mMapView.onPause();
    }

    public void onStop() {
        mWsiMap.onStop();
        mMapView.onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        // the map view outlives the screens that show it (its holder keeps it): there is nothing to keep for them
    }

    /** The margins that geo callouts keep from the map's edges. */
    public void setCalloutDialogMargins(int left, int top, int right, int bottom) {
        mCalloutDialogMargins.set(left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mWsiMap.drawRasterLayer(canvas);
    }
}
