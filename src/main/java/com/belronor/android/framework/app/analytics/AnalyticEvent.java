package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.utils.DestinationEndPoint;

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
    SHARE;

    /** The tag that names the screen in the analytics. */
    public static String getAnalyticTag(DestinationEndPoint destination) {
        return destination.getStrID();
    }
}
