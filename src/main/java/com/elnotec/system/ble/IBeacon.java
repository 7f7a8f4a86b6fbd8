package com.elnotec.system.ble;

/**
 * An iBeacon seen in a scan.
 */
public class IBeacon {
    public final String proximityUuid;
    public final int major;
    public final int minor;
    public final int txPower;
    public final int rssi;

    public IBeacon(String proximityUuid, int major, int minor, int txPower, int rssi) {
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }
}
