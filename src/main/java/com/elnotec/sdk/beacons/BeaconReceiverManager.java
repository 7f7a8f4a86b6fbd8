package com.elnotec.sdk.beacons;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elnotec.sdk.ELNOTECService;
import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.logging.Logger;

/**
 * Follows Bluetooth being turned on and off: scanning resumes (while location is activated) and stops with it.
 */
public class BeaconReceiverManager {
    public static BeaconReceiverManager instance;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON && LocationConfig.locationActivated) {
                try {
                    BleHelper.getInstance().startScanning();
                } catch (Exception e) {
                    Logger.error("Couldn't resume beacon scanning", e);
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                BleHelper.getInstance().stopScanning();
            }
        }
    };

    private BeaconReceiverManager() {
        ELNOTECService.appContext.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static BeaconReceiverManager getInstance() {
        if (instance == null) {
            instance = new BeaconReceiverManager();
        }
        return instance;
    }
}
