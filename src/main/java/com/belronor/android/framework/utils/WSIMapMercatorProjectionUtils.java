package com.belronor.android.framework.utils;

import com.google.android.gms.maps.model.LatLng;

public class WSIMapMercatorProjectionUtils {

    private static final double EARTH_RADIUS_METERS = 6378137.;

    /**
     * Moves a point by metric offsets on the spherical Mercator projection.
     * @param center the point to move
     * @param dxMeters offset to the east (negative: west), in meters on the ground
     * @param dyMeters offset to the north (negative: south), in meters on the ground
     * @return the moved point
     */
    public static LatLng getDistancedGeoPointByMetersOffset(LatLng center, double dxMeters, double dyMeters) {
        double latRad = Math.toRadians(center.latitude);
        // ground meters are stretched by 1/cos(lat) on the Mercator plane
        double scale = 1. / Math.cos(latRad);
        double x = EARTH_RADIUS_METERS * Math.toRadians(center.longitude) + dxMeters * scale;
        double y = EARTH_RADIUS_METERS * Math.log(Math.tan(Math.PI / 4. + latRad / 2.)) + dyMeters * scale;
        double latitude = Math.toDegrees(2. * Math.atan(Math.exp(y / EARTH_RADIUS_METERS)) - Math.PI / 2.);
        double longitude = Math.toDegrees(x / EARTH_RADIUS_METERS);
        return new LatLng(latitude, longitude);
    }
}
