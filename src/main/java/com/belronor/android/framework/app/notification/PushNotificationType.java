package com.belronor.android.framework.app.notification;

/**
 * The kinds of push alerts the app can register for.
 */
public enum PushNotificationType {
    GCM_SPATIAL, WATCH_WARNINGS, LIGHTNING, PRECIPITATION, ADHOC
}
