package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.garrotor.advert.permissions.PermissionUtils;

/**
 * Helper class for showing the "Use Location Services" dialog to the user.
 */
public class LocationDialogHandler {
    /**
     * SETTINGS_REQUEST_MADE only means the prompt was launched, not that the user accepted it.
     */
    public enum LocationDialogResult {
        SETTINGS_REQUEST_MADE,
        SETTINGS_ERROR;
    }

    private LocationDialogCallback callback;
    /**
     * Never reset. After the first resolution, later RESOLUTION_REQUIRED results do nothing and
     * the callback is not called.
     */
    private boolean resolutionRequested = false;

    /**
     * Shows the device's location dialog. If shown the result is delivered via the callback code.
     * @param context Context. If context is not an Activity, the callback receives SETTINGS_ERROR.
     *                If SETTINGS_ERROR occurs, the app should show a custom location dialog,
     *                enable the device location setting, and try again.
     *                Note: SETTINGS_ERROR is also delivered if Google Play Services cannot be connected to.
     * @param callback May be null. Otherwise, will return as follows:
     *                      SETTINGS_REQUEST_MADE: A prompt dialog was requested (only once per handler).
     *                      SETTINGS_ERROR: Some error occurred. See details below.
     *
     * Important: SETTINGS_REQUEST_MADE is returned when a prompt dialog was made to turn on Location services properly.
     * Note that if the user ignores this prompt, or if the device is stuck in airplane mode, the configuration is still wrong
     * and thus beacon detection will not function properly. In this case the callback will still return SETTINGS_REQUEST_MADE
     * even though beacon detection will not work until the settings are changed.
     *
     * If SETTINGS_ERROR occurs, beacon detection will not function properly and the hosting app will need to build their own
     * location dialog and turn on location settings themselves.
     */
    public void showLocationDialog(final Context context, LocationDialogCallback callback)
    {
        // Ensure this inherits from Activity
        boolean isActivity = context instanceof Activity;

        // Continue with the request even if not an activity
        if(isActivity == false && callback != null)
        {
            // Processing continues after this error, so the same callback can get a second result.
            // With a non-Activity context, the later cast for startResolutionForResult throws
            // after SETTINGS_REQUEST_MADE was already delivered, and that exception is swallowed.
            callback.locationDialogResult(LocationDialogResult.SETTINGS_ERROR);
        }

        requestLocationSettings(context, callback);
    }

    private void requestLocationSettings(final Context context, final LocationDialogCallback outsideCallback)
    {
        // Kept in a field so the connection-failure listener, which fires later, reports to the
        // latest callback given to this handler.
        this.callback = outsideCallback;

        GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override public void onConnected(Bundle bundle) {}
            @Override public void onConnectionSuspended(int i) {}
        };

        GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                if(callback != null)
                {
                    callback.locationDialogResult(LocationDialogResult.SETTINGS_ERROR);
                }
            }
        };

        GoogleApiClient mGoogleApiClient = null;
        boolean connected = false;

        try {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .build();

            mGoogleApiClient.connect();
            // connect() is asynchronous, so this only means building and connecting did not throw.
            connected = true;
        }
        catch (Throwable e) { // Play services unavailable
            if(callback != null)
            {
                callback.locationDialogResult(LocationDialogResult.SETTINGS_ERROR);
            }
        }

        if(mGoogleApiClient != null && connected) {
            final LocationRequest locationRequest = LocationRequest.create();
            // High accuracy is requested only when fine location permission is granted; otherwise
            // the request is low power.
            if(PermissionUtils.hasFineLocationPermission(context))
            {
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            }
            else
            {
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            }

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
                    .setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback() {
                @Override
                public void onResult(@NonNull Result result) {
                    final LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;

                    final Status status = locationSettingsResult.getStatus();
                    switch (status.getStatusCode())
                    {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try
                            {
                                if(resolutionRequested == false)
                                {
                                    if(callback != null)
                                    {
                                        callback.locationDialogResult(LocationDialogResult.SETTINGS_REQUEST_MADE);
                                    }
                                    // Set before startResolutionForResult, so even a failed launch
                                    // blocks further attempts on this handler.
                                    resolutionRequested = true;
                                    // The dialog outcome arrives in the Activity's
                                    // onActivityResult under request code 909090, not through this
                                    // callback.
                                    status.startResolutionForResult((Activity)context, 909090);
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            if(callback != null)
                            {
                                callback.locationDialogResult(LocationDialogResult.SETTINGS_ERROR);
                            }
                            break;

                        // Other codes, including SUCCESS, deliver nothing to the callback.
                        default:
                            break;
                    }
                }
            });
        }
    }
}
