package com.belronor.android.framework.app.settings;

/**
 * The app's build and debug flags: DEBUG for a debug build, and the hidden debug console
 * ({@link WSIAppConsoleSettings}, turned on by searching for "wsi.console").
 */
public class AppConfigInfo {

    public static boolean DEBUG = false;

    private static volatile boolean sDebugConsole;

    public static boolean isDebugConsole() {
        return sDebugConsole;
    }

    static void setDebugConsole(boolean debugConsole) {
        sDebugConsole = debugConsole;
    }
}
