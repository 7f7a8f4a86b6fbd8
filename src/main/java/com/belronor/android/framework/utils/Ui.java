package com.belronor.android.framework.utils;

import android.view.View;

public class Ui {

    @SuppressWarnings("unchecked")
    public static <T extends View> T viewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    public static void setVisiblityIf(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisiblityIf(View view, boolean visible) {
        setVisiblityIf(view, visible ? View.VISIBLE : View.GONE);
    }
}
