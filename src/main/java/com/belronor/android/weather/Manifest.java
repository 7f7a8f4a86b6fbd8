/*
 * Holds the custom C2D message permission name as a constant.
 */
package com.belronor.android.weather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.wvtm.android.weather.permission.C2D_MESSAGE";
    }
}
