package com.belronor.android.weather.ui.fragment.locationfragments;

import com.belronor.android.framework.app.settings.location.WSILocation;

/**
 * Callback to listen location item clicking
 */
public interface ILocationClickListener {

    /**
     * Receives the clicked item's position together with its location.
     */
    void onLocationClick(int position, WSILocation location);

}
