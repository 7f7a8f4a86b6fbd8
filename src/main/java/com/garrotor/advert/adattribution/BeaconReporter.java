package com.garrotor.advert.adattribution;

import android.content.Context;

/**
 * Records the last beacon seen, for the attribution of later ads.
 */
public final class BeaconReporter {
    private BeaconReporter() {
    }

    public static void report(Context context, String urn, String rssi) {
        context.getSharedPreferences("com.garrotor.advert.adattribution", Context.MODE_PRIVATE).edit()
                .putString("beacon_urn", urn)
                .putString("beacon_rssi", rssi)
                .putLong("beacon_time", System.currentTimeMillis())
                .apply();
    }
}
