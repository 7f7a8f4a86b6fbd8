// Stand-in for Google Maps' UiSettings (not served by the registry): the gestures the map allows, kept in memory.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mRotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }
}
