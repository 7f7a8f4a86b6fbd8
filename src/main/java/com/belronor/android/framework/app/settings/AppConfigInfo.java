package com.belronor.android.framework.app.settings;

/**
 * The app's build configuration.
 */
public class AppConfigInfo {

    /** A debug build: the video player logs its player's life. */
    public static boolean DEBUG = false;

    /** Whether error messages show the details of the failed service: in debug builds. */
    public static boolean isDebugConsole() {
        return DEBUG;
    }
}
