// Stand-in for Google Maps' CameraUpdate (not served by the registry): a move of the camera to a point, at a zoom
// or keeping the zoom it has.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? camera.zoom : mZoom);
    }
}
