package com.belronor.android.weather.ui;

import com.belronor.android.framework.app.ui.ApplicationRootView;

/**
 * Implemented by the host activity: the root view its screens share.
 */
public interface ApplicationRootViewHolder {
    ApplicationRootView getRootView();
}
