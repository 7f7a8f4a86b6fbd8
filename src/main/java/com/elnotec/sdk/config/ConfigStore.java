package com.elnotec.sdk.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnotec.sdk.ELNOTECService;

/**
 * Where the SDK keeps its settings: the application's default preferences (keys ELNOTEC_*).
 */
public class ConfigStore {
    public static ConfigStore instance;

    public final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ELNOTECService.appContext);

    public static ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }
}
