package com.elnotec.sdk;

import com.elnotec.system.ble.IBeacon;

/**
 * Custom IBeacon scan listener.
 */
public interface IBeaconScanListener {

    /**
     * Gets called when scanning is started
     */
    void onScanStart();

    /**
     * Gets called when scanning is stopped
     */
    void onScanStop();

    /**
     * Gets called when an iBeacon is detected.
     *
     * @param beacon the detected beacon
     */
    void onIBeaconDetected(IBeacon beacon);

}
