package com.belronor.android.framework.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class UIUtils {

    /** Removes the listener from the view's tree observer; when onlyIfAlive, only from an observer still in use. */
    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener,
                                                    boolean onlyIfAlive) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (!onlyIfAlive || observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    public static void hideSoftKeyboard(View view) {
        ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
