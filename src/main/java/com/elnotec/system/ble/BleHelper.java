package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import com.elnotec.sdk.IBeaconScanListener;
import com.elnotec.sdk.beacons.BeaconCache;
import com.elnotec.sdk.beacons.BeaconReceiverManager;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Scans for iBeacons with Android's Bluetooth LE scanner and hands them to the scan listener.
 */
public class BleHelper {
    private static final int APPLE_COMPANY_ID = 0x004C;

    private static BleHelper instance;

    private IBeaconScanListener scanListener;
    private boolean scanning = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            IBeacon beacon = parse(result.getScanRecord(), result.getRssi());
            if (beacon != null) {
                BeaconCache.getInstance().put(beacon);
                if (scanListener != null) {
                    scanListener.onIBeaconDetected(beacon);
                }
            }
        }
    };

    public static boolean isBleSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static BleHelper getInstance() {
        if (instance == null) {
            instance = new BleHelper();
        }
        return instance;
    }

    /** Stops its scan and drops the helper and its listener; the next getInstance() starts afresh. */
    public static void release() {
        if (instance != null) {
            instance.stopScanning();
        }
        instance = null;
    }

    public void setScanListener(IBeaconScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void startScanning() {
        BeaconReceiverManager.getInstance();
        if (scanning) {
            return;
        }
        BluetoothLeScanner scanner = isBleEnabled() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off");
        }
        scanner.startScan(scanCallback);
        scanning = true;
        if (scanListener != null) {
            scanListener.onScanStart();
        }
    }

    public void stopScanning() {
        if (!scanning) {
            return;
        }
        scanning = false;
        BluetoothLeScanner scanner = isBleEnabled() ? BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (scanListener != null) {
            scanListener.onScanStop();
        }
    }

    // iBeacon advertisement: Apple's manufacturer data 0x02 0x15, then UUID (16), major (2), minor (2), tx power (1)
    private static IBeacon parse(ScanRecord record, int rssi) {
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data, 2, 21);
        UUID uuid = new UUID(buffer.getLong(), buffer.getLong());
        return new IBeacon(uuid.toString(), buffer.getShort() & 0xFFFF, buffer.getShort() & 0xFFFF, buffer.get(), rssi);
    }
}
