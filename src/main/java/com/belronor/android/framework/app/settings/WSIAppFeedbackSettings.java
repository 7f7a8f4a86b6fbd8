package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * Where the user's feedback goes.
 */
public class WSIAppFeedbackSettings {

    private final String mEmailAddress;
    private final String mEmailName;
    private final String mEmailDescription;

    public WSIAppFeedbackSettings(Context context, JSONObject config) {
        mEmailAddress = config.optString("emailAddress");
        mEmailName = config.optString("emailName");
        mEmailDescription = config.optString("emailDescription");
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getEmailName() {
        return mEmailName;
    }

    public String getEmailDescription() {
        return mEmailDescription;
    }
}
