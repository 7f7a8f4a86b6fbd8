package com.garrotor.advert.adattribution;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;

/**
 * Whether this device can detect beacons at all: Bluetooth and the LE scan API (Android 5.0).
 */
public final class BeaconSupport {
    private BeaconSupport() {
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && BluetoothAdapter.getDefaultAdapter() != null;
    }
}
