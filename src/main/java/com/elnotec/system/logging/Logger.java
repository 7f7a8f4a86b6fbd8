package com.elnotec.system.logging;

import android.util.Log;

/**
 * The SDK's log, silenced by the mute_all_logging engine option.
 */
public class Logger {
    private static final String TAG = "ELNOTEC";

    public static boolean muteLogging = false;

    public static void info(String message) {
        if (!muteLogging) {
            Log.i(TAG, message);
        }
    }

    public static void debug(String message) {
        if (!muteLogging) {
            Log.d(TAG, message);
        }
    }

    public static void warn(String message) {
        if (!muteLogging) {
            Log.w(TAG, message);
        }
    }

    public static void error(String message, Throwable throwable) {
        if (!muteLogging) {
            Log.e(TAG, message, throwable);
        }
    }
}
