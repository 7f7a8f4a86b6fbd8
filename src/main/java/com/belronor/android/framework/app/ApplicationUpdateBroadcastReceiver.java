/*
 * Reacts to package-update broadcasts and, when the updated package is Google Play Services, may
 * bring the app back to the foreground. The relaunch happens only if default shared preferences
 * hold a nonzero value under KEY_GOOGLE_PLAY_VERSION and Play Services now reports
 * ConnectionResult.SUCCESS. The stored value is removed before the launcher activity is started
 * through a PendingIntent, so each stored value triggers at most one relaunch.
 */
package com.belronor.android.framework.app;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ApplicationUpdateBroadcastReceiver extends BroadcastReceiver {
    public static final String MSG_GOOGLE_PLAY_SERVICES_UPDATED = "google-play-services-updated";
    public static final String KEY_GOOGLE_PLAY_VERSION = "GOOGLE_PLAY_VERSION";

    @Override
    public void onReceive(Context context, Intent intent) {
        WSIApp wsiApp = (WSIApp) context.getApplicationContext();

        // The broadcast data arrives as a "package:<name>" string, so stripping the scheme prefix
        // leaves the bare package name to compare.
        String updatedPackageName = intent.getDataString().replace("package:", "");

        if ("com.google.android.gms".equals(updatedPackageName)) {
            checkGooglePlayServicesAvailability(wsiApp, context);
        }
    }

    // wake up the App if Google Play Services has been updated
    private void checkGooglePlayServicesAvailability(final WSIApp wsiApp, final Context context) {
        // Any exception, including a failure from PendingIntent.send, is swallowed so the receiver
        // always returns normally.
        try {
            // A value of 0, the default when the key is absent, means nothing is waiting on a Play
            // Services update, so the availability check is skipped.
            int googlePlayVersion = PreferenceManager.getDefaultSharedPreferences(wsiApp).getInt(KEY_GOOGLE_PLAY_VERSION, 0);

            if (googlePlayVersion != 0) {
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int currentGooglePlayServicesAvailability = googleApiAvailability.isGooglePlayServicesAvailable(context);

                if(currentGooglePlayServicesAvailability == ConnectionResult.SUCCESS){
                    // The marker is cleared before the launch so a later Play Services update does
                    // not relaunch the app again.
                    PreferenceManager.getDefaultSharedPreferences(wsiApp).edit().remove(KEY_GOOGLE_PLAY_VERSION).apply();

                    // wake up the app
                    PendingIntent.getActivity(wsiApp, 0, new Intent(wsiApp, wsiApp.getLauncherActivityClass()),
                            PendingIntent.FLAG_UPDATE_CURRENT).send();
                }

            }
        } catch (Exception e) {
            // ignored
        }
    }
}
