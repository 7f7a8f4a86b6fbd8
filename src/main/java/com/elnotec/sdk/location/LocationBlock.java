package com.elnotec.sdk.location;

import android.location.Location;

/**
 * Something waiting for locations from the LocationManager; it is dropped once complete.
 */
public interface LocationBlock {

    String getName();

    void onLocation(Location location);

    boolean isComplete();
}
