package com.elnotec.sdk.push;

import com.elnotec.sdk.config.LocationConfig;
import com.elnotec.system.exceptions.MissingApplicationIdException;
import com.elnotec.system.logging.Logger;

/**
 * Makes the ids known before a push is handled, for a push that arrives before the engine started.
 */
public class PushReceiverSetup {

    public static void setup() {
        if ("UNKNOWN".equals(LocationConfig.deviceId)) {
            try {
                LocationConfig.loadConfiguration();
            } catch (MissingApplicationIdException e) {
                Logger.info("Push received, but no application id is known");
            }
        }
    }
}
