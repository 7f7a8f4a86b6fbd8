package com.belronor.android.framework.app.settings.notification;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's notification settings: the push alerts.
 */
public class WSIAppNotificationSettings {

    private final WSIAppPushAlertsSettings mPushAlertsSettings;

    public WSIAppNotificationSettings(Context context, JSONObject config) {
        mPushAlertsSettings = new WSIAppPushAlertsSettings(context, config);
    }

    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        return mPushAlertsSettings;
    }
}
