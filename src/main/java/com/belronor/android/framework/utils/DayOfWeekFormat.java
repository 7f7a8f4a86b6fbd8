package com.belronor.android.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DayOfWeekFormat {

        /**
         * Overloaded {@link #formatDay(Date, TimeZone, boolean, Locale)}
         * @param date the date to format
         * @param tz the time zone to format in
         * @param isShort if true, the abbreviated day name is used
         * @param locString the locale string
         * @return the day of week without dots
         */
        public static String formatDay(Date date, TimeZone tz, boolean isShort, String locString){
            // The whole string becomes the language code; it is not split into language and
            // country.
            return formatDay(date, tz, isShort, new Locale(locString));
        }

        /**
         * Convert the date to day of week (Saturday is "Sat")
         *
         * @param date      contains the value for the day of week
         * @param isShort   if true, then "Tuesday" becomes "Tue"
         * @return the day of week without dots
         */
        public static String formatDay(Date date, TimeZone tz, boolean isShort, Locale loc){

            // some locales add dots to day names; remove them

            String pattern;
            if(isShort) {
                // Fewer than four E letters gives the abbreviated name; "EEEE" gives the full one.
                pattern = "EE";
            } else {
                pattern = "EEEE";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, loc);
            sdf.setTimeZone(tz);
            String dayOfWeek = sdf.format(date);

            // The dot is escaped because replaceAll takes a regex, where a bare dot would match
            // and remove every character.
            return dayOfWeek.replaceAll("\\.", "");

        }
}
