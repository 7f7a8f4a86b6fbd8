package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.log.ALog;

import java.util.Arrays;

/**
 * The app's analytics provider: it logs each event under the tag "Analytics".
 */
public class AnalyticsLogger implements IAnalyticsProvider {

    private static final String TAG = "Analytics";

    @Override
    public void onEvent(AnalyticEvent event, String... values) {
        ALog.i.tagMsg(TAG, event, values == null ? "" : " " + Arrays.toString(values));
    }

    @Override
    public void onPageOpen(IApplicationEvent page, Navigator.NavigationAction action) {
        ALog.i.tagMsg(TAG, "page ", page, " ", action);
    }

    @Override
    public void onLayerSelection(String layerName, boolean selected) {
        ALog.i.tagMsg(TAG, "layer ", layerName, selected ? " selected" : " unselected");
    }

    @Override
    public void onError(String tag, String what, Throwable error) {
        ALog.e.tagMsg(TAG, "error ", tag, " ", what, error);
    }

    @Override
    public void onVideoPlayed(String label, String title, int percentPlayed) {
        ALog.i.tagMsg(TAG, "video ", label, " ", title, " ", percentPlayed, "%");
    }
}
