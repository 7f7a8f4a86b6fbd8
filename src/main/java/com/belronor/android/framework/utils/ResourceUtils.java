package com.belronor.android.framework.utils;

import android.content.Context;

public class ResourceUtils {

    /** The id of the app's drawable of that name, or the default one when there is none. */
    public static int getDrawableResourceId(String name, Context context, int defaultId) {
        int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : defaultId;
    }
}
