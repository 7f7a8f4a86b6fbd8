package com.belronor.wxlib.utils;

import android.content.res.Resources;

/**
 * Converts sizes between units, with the display's metrics.
 */
public final class UnitsConvertor {

    private UnitsConvertor() {
    }

    public static int convertDipToPx(int dip) {
        return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
