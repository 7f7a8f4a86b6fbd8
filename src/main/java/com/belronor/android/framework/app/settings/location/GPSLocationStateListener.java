package com.belronor.android.framework.app.settings.location;

/**
 * Told how a GPS fix goes; the flag says whether the GPS location is the current one (follow me).
 */
public interface GPSLocationStateListener {
    void onGPSLocationPreGet(boolean isGPSSelected);

    void onGPSLocationFailedObtain(boolean isGPSSelected);

    void onGPSLocationObtained(boolean isGPSSelected);
}
