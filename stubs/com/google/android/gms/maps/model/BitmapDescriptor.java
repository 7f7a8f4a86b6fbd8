// Stand-in for Google Maps' BitmapDescriptor (not served by the registry): a marker's picture, as a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int mResourceId;

    BitmapDescriptor(int resourceId) {
        mResourceId = resourceId;
    }
}
