package com.belronor.android.framework.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class UIUtils {

    /** Removes the listener from the view's tree observer; when onlyIfAlive, only from an observer still in use. */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener,
                                                    boolean onlyIfAlive) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (!onlyIfAlive || observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }
}
