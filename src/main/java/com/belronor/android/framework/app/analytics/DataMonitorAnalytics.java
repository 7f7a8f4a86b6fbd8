package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.log.ALog;

/**
 * Reports how the app's data loads go, by kind: map tiles and overlays (tessera) or video.
 */
public class DataMonitorAnalytics {

    public static final String ACTION_TESSERA = "Tessera";
    public static final String ACTION_VIDEO = "Video";

    private static final String TAG = "DataMonitor";

    public static void success(String action, String what) {
        ALog.i.tagMsg(TAG, action, " loaded: ", what);
    }

    public static void failures(String action, String what, int count) {
        ALog.w.tagMsg(TAG, action, " failed ", count, "x: ", what);
    }
}
