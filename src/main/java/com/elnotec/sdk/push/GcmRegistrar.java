package com.elnotec.sdk.push;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * The device's GCM registration id, kept in the application's default preferences.
 */
public class GcmRegistrar {
    static final String SENDER_ID = "elnotec";
    private static final String KEY_REGISTRATION_ID = "ELNOTEC_GCM_REGISTRATION_ID";

    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    static void storeRegistrationId(Context context, String registrationId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }
}
