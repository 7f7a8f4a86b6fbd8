package com.belronor.android.framework.app.notification;

import android.content.Context;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.log.ALog;

import java.util.Set;
import java.util.TreeSet;

/**
 * The app's push alerts. The push server (GCM) can't be had here: the registration is the set of alert types it
 * asks for, kept in the SharedPreferences {@link #REGISTRATION_PREFS} under {@link #KEY_ALERT_TYPES}, and logged.
 */
public class PushNotificationManagerImpl {

    public static final String REGISTRATION_PREFS = "push_registration";
    public static final String KEY_ALERT_TYPES = "alert_types";

    private static final String TAG = PushNotificationManagerImpl.class.getSimpleName();

    /** Lightning alerts are a service of the configuration ("lightningAllowed" of the push alerts). */
    public static boolean isLightningPushAllowed(Context context) {
        return WSIApp.from(context).getSettingsManager().getSettings(WSIAppNotificationSettings.class)
                .getPushAlerstSettings().isLightningAllowed();
    }

    /** Registers the push alerts for the types the app offers and the user has on. */
    public static void updateRegistration(Context context, WSIAppPushAlertsSettings settings) {
        Set<String> types = new TreeSet<>();
        for (PushNotificationType type : PushNotificationType.values()) {
            if (settings.isPushAlertsTypeSupported(type) && settings.isPushAlertsTypeEnabled(type)) {
                types.add(type.name());
            }
        }
        context.getSharedPreferences(REGISTRATION_PREFS, Context.MODE_PRIVATE).edit()
                .putStringSet(KEY_ALERT_TYPES, types).apply();
        ALog.i.tagMsg(TAG, "updateRegistration :: alert types ", types);
    }
}
