// Stand-in for Google Play services' SettingsApi (not served by the registry).
// Hands on to Android's LocationManager: each request's provider (GPS for high accuracy, network otherwise)
// must be on; one that is off needs a change in the settings, one the device lacks can't be had.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        android.location.LocationManager locationManager = (android.location.LocationManager)
                client.getContext().getSystemService(Context.LOCATION_SERVICE);
        int code = LocationSettingsStatusCodes.SUCCESS;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            String provider = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? android.location.LocationManager.GPS_PROVIDER : android.location.LocationManager.NETWORK_PROVIDER;
            if (!locationManager.getAllProviders().contains(provider)) {
                code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
                break;
            }
            if (!locationManager.isProviderEnabled(provider)) {
                code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            }
        }
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
