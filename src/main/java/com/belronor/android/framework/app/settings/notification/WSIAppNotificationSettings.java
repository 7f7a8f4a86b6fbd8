package com.belronor.android.framework.app.settings.notification;

import android.content.Context;

import org.json.JSONObject;

/**
 * The app's notifications: its push alerts, from the configuration's "pushAlerts".
 */
public class WSIAppNotificationSettings {

    private final WSIAppPushAlertsSettings mPushAlertsSettings;

    public WSIAppNotificationSettings(Context context, JSONObject config) {
        mPushAlertsSettings = new WSIAppPushAlertsSettings(context, config.optJSONObject("pushAlerts"));
    }

    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        return mPushAlertsSettings;
    }
}
