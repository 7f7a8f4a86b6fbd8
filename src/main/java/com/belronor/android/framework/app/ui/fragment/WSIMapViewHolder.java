package com.belronor.android.framework.app.ui.fragment;

import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * The host of the screens that show maps: it gives the map views.
 */
public interface WSIMapViewHolder {

    /**
     * The map view of the settings mode: with shared, the one the holder keeps for that mode (its camera and layer
     * stay from one screen to the next), else a new one.
     */
    WSIMapView getMapView(int settingsMode, boolean shared) throws GooglePlayServicesNotAvailableException;

    /** Tells the user that maps can't be shown for the Play services' error. */
    void handleGooglePlayServicesError(int errorCode);
}
