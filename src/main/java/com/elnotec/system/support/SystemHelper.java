package com.elnotec.system.support;

import com.elnotec.system.ble.BleHelper;
import com.elnotec.system.logging.Logger;

/**
 * Puts the SDK's system layer back to its state before the engine started.
 */
public class SystemHelper {

    public static void clearSystemState() {
        Logger.muteLogging = false;
    }

    public static void releaseSystemResources() {
        BleHelper.release();
    }
}
