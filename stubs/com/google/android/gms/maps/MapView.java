// Stand-in for Google Maps' MapView (not served by the registry): the view that shows a GoogleMap. Its host passes on
// its life: it hands the map out once the view is created, and draws the map's plain picture (see GoogleMap) while
// it is resumed.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap mMap;
    private final List<OnMapReadyCallback> mWaiting = new ArrayList<>();
    private boolean mCreated;
    private boolean mResumed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        mMap = new GoogleMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        for (OnMapReadyCallback callback : mWaiting) {
            getMapAsync(callback);
        }
        mWaiting.clear();
    }

    public void onStart() {
    }

    public void onResume() {
        mResumed = true;
        invalidate();
    }

    public void onPause() {
        mResumed = false;
        invalidate();
    }

    public void onStop() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (!mCreated) {
            mWaiting.add(callback);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mResumed) {
            mMap.draw(canvas);
        }
    }
}
