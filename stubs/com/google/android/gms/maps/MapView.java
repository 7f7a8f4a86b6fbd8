// Stand-in for Google Maps' MapView (not served by the registry): the view that shows a GoogleMap and hands it out
// once the view is ready. It draws the map's plain picture (see GoogleMap).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap mMap;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        mMap = new GoogleMap(this);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }
}
