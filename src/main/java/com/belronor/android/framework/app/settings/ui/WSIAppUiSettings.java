package com.belronor.android.framework.app.settings.ui;

import android.content.Context;

import com.belronor.android.framework.app.ui.UITheme;

import org.json.JSONObject;

public class WSIAppUiSettings {

    private final UITheme mUITheme;
    private final PagesConfiguration mPagesConfiguration;

    public WSIAppUiSettings(Context context, JSONObject config) {
        mUITheme = UITheme.valueOf(config.optString("theme", UITheme.SCROLL.name()));
        mPagesConfiguration = new PagesConfiguration(config.optJSONArray("pages"));
    }

    public UITheme getUITheme() {
        return mUITheme;
    }

    public PagesConfiguration getPagesConfiguration() {
        return mPagesConfiguration;
    }
}
