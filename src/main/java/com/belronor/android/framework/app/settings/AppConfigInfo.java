package com.belronor.android.framework.app.settings;

/**
 * The app's build configuration, and the hidden debug console ({@link WSIAppConsoleSettings}, turned on by searching
 * for "wsi.console").
 */
public class AppConfigInfo {

    /** A debug build: the video player logs its player's life. */
    public static boolean DEBUG = false;

    private static volatile boolean sDebugConsole;

    /** Whether error messages show the details of the failed service: in debug builds, or with the console on. */
    public static boolean isDebugConsole() {
        return DEBUG || sDebugConsole;
    }

    static void setDebugConsole(boolean debugConsole) {
        sDebugConsole = debugConsole;
    }
}
