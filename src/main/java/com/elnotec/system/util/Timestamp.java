package com.elnotec.system.util;

/**
 * Timestamps sent to the ELNOTEC server: seconds since the epoch.
 */
public class Timestamp {

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
