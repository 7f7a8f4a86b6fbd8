// Stand-in for Google Maps' Marker (not served by the registry): a marker the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final Collection<Marker> mMarkers;

    /** Made by the map's addMarker, which keeps it in its markers. */
    public Marker(MarkerOptions options, Collection<Marker> markers) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mMarkers = markers;
        markers.add(this);
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void remove() {
        mMarkers.remove(this);
    }
}
