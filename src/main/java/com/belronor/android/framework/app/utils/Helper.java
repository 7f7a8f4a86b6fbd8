package com.belronor.android.framework.app.utils;

/**
 * Small checks on values.
 */
public class Helper {

    /** True when any of the objects is null. */
    public static boolean hasNull(Object... objects) {
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }
}
