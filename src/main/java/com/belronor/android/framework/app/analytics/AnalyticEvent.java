package com.belronor.android.framework.app.analytics;

public enum AnalyticEvent implements IApplicationEvent {
    AD_FAILED,
    AD_OPENED,
    AD_SERVED,
    CURRENT,
    FOLLOW_ME_ENABLED,
    FOLLOW_ME_SAVED,
    OVERLAY_OPEN_CALLOUT,
    RECENT_LOCATION_SAVED,
    RECENT_LOCATION_SELECTED,
    SHARE
}
