package com.belronor.android.framework.app.settings.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.notification.PushNotificationType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The push alert types: those the configuration's "supportedPushAlerts" lists, and those the user turned on
 * (kept in shared preferences, off at first).
 */
public class WSIAppPushAlertsSettings {

    private final SharedPreferences mPrefs;
    private final JSONArray mSupported;

    public WSIAppPushAlertsSettings(Context context, JSONObject config) {
        mPrefs = context.getSharedPreferences("WSIAppPushAlertsSettings", Context.MODE_PRIVATE);
        JSONArray supported = config.optJSONArray("supportedPushAlerts");
        mSupported = supported == null ? new JSONArray() : supported;
    }

    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        for (int i = 0; i < mSupported.length(); i++) {
            if (type.name().equals(mSupported.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        return isPushAlertsTypeSupported(type) && mPrefs.getBoolean(type.name(), false);
    }
}
