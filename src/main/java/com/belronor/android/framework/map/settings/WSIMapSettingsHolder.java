package com.belronor.android.framework.map.settings;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;

/**
 * The settings of one settings mode, as a map and its overlays read them.
 */
public class WSIMapSettingsHolder {

    private final Context mContext;
    private final int mSettingsMode;

    public WSIMapSettingsHolder(Context context, int settingsMode) {
        mContext = context;
        mSettingsMode = settingsMode;
    }

    public <T> T getSettings(Class<T> settingsClass) {
        return WSIApp.from(mContext).getSettingsManager().getSettings(settingsClass, mSettingsMode);
    }
}
