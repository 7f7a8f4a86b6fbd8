package com.belronor.android.framework.app.settings.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.notification.PushNotificationType;

import org.json.JSONObject;

/**
 * The push alerts: the types the app offers ("types", each with whether it is on until the user chooses), the user's
 * choices (kept in SharedPreferences), the alerts' radius and whether lightning alerts are available.
 */
public class WSIAppPushAlertsSettings {

    private static final String PREFS_NAME = "push_alerts";

    private final Context mContext;
    private final JSONObject mTypes;
    private final int mRadiusMeters;
    private final boolean mLightningAllowed;
    private final SharedPreferences mPrefs;

    public WSIAppPushAlertsSettings(Context context, JSONObject config) {
        mContext = context;
        mTypes = config != null ? config.optJSONObject("types") : null;
        mRadiusMeters = config != null ? config.optInt("radiusMeters") : 0;
        mLightningAllowed = config != null && config.optBoolean("lightningAllowed");
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        return mTypes != null && mTypes.has(type.name());
    }

    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        return mPrefs.getBoolean(type.name(), mTypes != null && mTypes.optBoolean(type.name()));
    }

    public void setPushAlertsTypeEnable(PushNotificationType type, boolean enabled) {
        mPrefs.edit().putBoolean(type.name(), enabled).apply();
    }

    /** Hands the user's choice of alert types on to the push alerts' registration. */
    public void notifyPushAlertsChanged() {
        PushNotificationManagerImpl.updateRegistration(mContext, this);
    }

    public int getRadiusMeters() {
        return mRadiusMeters;
    }

    public boolean isLightningAllowed() {
        return mLightningAllowed;
    }
}
