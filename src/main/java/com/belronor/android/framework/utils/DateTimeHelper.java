package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

public class DateTimeHelper {

    /** The pattern for the device's clock: the 24-hour one when the user has chosen 24-hour time. */
    public static String chooseFormat(int pattern12hRes, int pattern24hRes, Context context) {
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24hRes : pattern12hRes);
    }
}
