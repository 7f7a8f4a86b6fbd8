package com.belronor.android.framework.utils;

import android.Manifest;

/**
 * The permissions the screens ask for together.
 */
public class RxPermissionUtils {

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
}
