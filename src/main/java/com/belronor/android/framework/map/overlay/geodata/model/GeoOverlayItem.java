package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a geo overlay: where it is, what is said of it, and the geo object (a traffic incident) it shows.
 */
public class GeoOverlayItem {

    private final LatLng mPosition;
    private final String mDescription;
    private final TrafficIncident mGeoObject;

    public GeoOverlayItem(LatLng position, String description, TrafficIncident geoObject) {
        mPosition = position;
        mDescription = description;
        mGeoObject = geoObject;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getDescription() {
        return mDescription;
    }

    public TrafficIncident getGeoObject() {
        return mGeoObject;
    }
}
