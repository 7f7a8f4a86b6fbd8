package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The hidden debug console: off until turned on, then on for good (kept in shared preferences).
 */
public class WSIAppConsoleSettings {

    private final SharedPreferences mPrefs;

    public WSIAppConsoleSettings(Context context, JSONObject config) {
        mPrefs = context.getSharedPreferences("WSIAppConsoleSettings", Context.MODE_PRIVATE);
        AppConfigInfo.setDebugConsole(mPrefs.getBoolean("enabled", false));
    }

    public void setEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("enabled", enabled).apply();
        AppConfigInfo.setDebugConsole(enabled);
    }
}
