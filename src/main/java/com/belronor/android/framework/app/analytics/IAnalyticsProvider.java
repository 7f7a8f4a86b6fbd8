package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.app.ui.navigation.Navigator;

public interface IAnalyticsProvider {

    void onEvent(AnalyticEvent event, String... values);

    void onPageOpen(IApplicationEvent page, Navigator.NavigationAction action);

    void onLayerSelection(String layerName, boolean selected);

    void onError(String tag, String what, Throwable error);

    void onVideoPlayed(String label, String title, int percentPlayed);
}
