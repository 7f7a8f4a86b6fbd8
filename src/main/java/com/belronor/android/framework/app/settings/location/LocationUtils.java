package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.belronor.android.framework.log.ALog;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationUtils {

    private static final String PINPOINTED_PREFS = "pinpointed_locations";

    public static boolean isCurrentLocationExistsInStationList(WSILocation location, List<WSILocation> stations) {
        return location != null && stations.contains(location);
    }

    public static boolean isGpsEnabled(Context context) {
        return isAnyLocationProviderEnabled(context);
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

    /** The address Android's geocoder gives for the position, or null. Blocks: call it off the UI thread. */
    public static Address getGeocoderAddress(Context context, double latitude, double longitude) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            ALog.w.tagMsg("LocationUtils", "no address for ", latitude, ",", longitude, e);
            return null;
        }
    }

    /** Whether the user has placed the location on the map. */
    public static boolean isLocationPinpointed(Context context, WSILocation location) {
        return prefs(context).getStringSet(PINPOINTED_PREFS, new HashSet<String>()).contains(key(location));
    }

    public static void setLocationAsPinPointed(Context context, WSILocation location) {
        Set<String> pinpointed = new HashSet<>(prefs(context).getStringSet(PINPOINTED_PREFS, new HashSet<String>()));
        pinpointed.add(key(location));
        prefs(context).edit().putStringSet(PINPOINTED_PREFS, pinpointed).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PINPOINTED_PREFS, Context.MODE_PRIVATE);
    }

    private static String key(WSILocation location) {
        return location.getLocationId().getId() + "@" + location.getGeoPoint().latitude + "," + location.getGeoPoint().longitude;
    }
}
