// Stand-in for Google Maps' GoogleMap (not served by the registry). A map renderer isn't rebuilt here: the map keeps
// its camera, map type, padding, markers and listeners in memory, and its picture (on screen and as a snapshot) is a
// plain drawing of them: the map type's colour, a grid of the meridians and parallels, the markers and the camera.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final int[] MAP_TYPE_COLORS = {Color.LTGRAY, 0xFFE8E4D8, 0xFF2E3B2A, 0xFFD9D2B9, 0xFF3A4634};

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    /** Told when a marker is dragged (no marker is dragged here: the map has no touch). */
    public interface OnMarkerDragListener {
    }

    /** Gives the views of the markers' info windows (none are shown here). */
    public interface InfoWindowAdapter {
    }

    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new CopyOnWriteArrayList<>();
    private final Rect mPadding = new Rect();
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        mView.invalidate();
        if (mOnCameraIdleListener != null) {
            mOnCameraIdleListener.onCameraIdle();
        }
    }

    /** Moves the camera at once (there are no frames to animate in) and then tells the callback. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mView.invalidate();
        return marker;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
        mView.invalidate();
    }

    /** The markers the map shows (Google's map shows them on screen; the tests read them here). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPadding.set(left, top, right, bottom);
        mView.invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Draws the map into the bitmap (a new one of the map's size when null) and hands it on once drawn. */
    public void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap snapshot = bitmap != null ? bitmap : Bitmap.createBitmap(Math.max(1, mView.getWidth()),
                        Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
                draw(new Canvas(snapshot));
                callback.onSnapshotReady(snapshot);
            }
        });
    }

    /** The picture of the map: Web Mercator around the camera target, at the camera zoom (256 px world at zoom 0). */
    void draw(Canvas canvas) {
        int width = canvas.getWidth(), height = canvas.getHeight();
        float centerX = mPadding.left + (width - mPadding.left - mPadding.right) / 2f;
        float centerY = mPadding.top + (height - mPadding.top - mPadding.bottom) / 2f;
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double[] target = project(mCamera.target);
        canvas.drawColor(MAP_TYPE_COLORS[mMapType]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x40000000);
        int step = mCamera.zoom < 4 ? 30 : mCamera.zoom < 8 ? 5 : 1;
        for (int degrees = -180; degrees <= 180; degrees += step) {
            float x = (float) (centerX + (project(new LatLng(0, degrees == 180 ? 179.999 : degrees))[0] - target[0]) * scale);
            canvas.drawLine(x, 0, x, height, paint);
            if (Math.abs(degrees) < 85) {
                float y = (float) (centerY + (project(new LatLng(degrees, 0))[1] - target[1]) * scale);
                canvas.drawLine(0, y, width, y, paint);
            }
        }
        paint.setColor(Color.RED);
        for (Marker marker : new ArrayList<>(mMarkers)) {
            double[] point = project(marker.getPosition());
            canvas.drawCircle((float) (centerX + (point[0] - target[0]) * scale),
                    (float) (centerY + (point[1] - target[1]) * scale), 12, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(24);
        canvas.drawText(String.format(Locale.US, "%.3f, %.3f  zoom %.0f", mCamera.target.latitude,
                mCamera.target.longitude, mCamera.zoom), mPadding.left + 12, height - mPadding.bottom - 12, paint);
    }

    private static double[] project(LatLng point) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
        return new double[] {point.longitude / 360 + .5, .5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }
}
