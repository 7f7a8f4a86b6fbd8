package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationUtils {

    public static boolean isCurrentLocationExistsInStationList(WSILocation location, List<WSILocation> stations) {
        return location != null && stations.contains(location);
    }

    /** Whether the device's location services are on (satellite or network positioning). */
    public static boolean isAnyLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static LatLng newLatLng(LatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }
}
