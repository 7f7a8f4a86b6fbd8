package com.belronor.android.framework.utils;

import java.util.Locale;

public class Constants {

    /** Locale whose names are used when a localized map has no entry for the device language. */
    public static final Locale DEFAULT_LOCALE = Locale.US;
}
