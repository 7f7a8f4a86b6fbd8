package com.belronor.android.framework.utils;

import java.util.Locale;

/**
 * The time zone of a place. The packages that map coordinates to time zones carry the zones' borders (tens of
 * megabytes); this keeps to the plainest form: the four time zones of the contiguous United States by longitude
 * band, elsewhere the nautical zone of the longitude (whole hours from UTC).
 */
public class TimeZoneMapper {

    private static final double[] US_ZONE_WEST_BORDERS = {-87.5, -101.0, -114.5, -125.0};
    private static final String[] US_ZONES = {"America/New_York", "America/Chicago", "America/Denver", "America/Los_Angeles"};

    public static String latLngToTimezoneID(double latitude, double longitude) {
        if (latitude > 24.5 && latitude < 49.5 && longitude > US_ZONE_WEST_BORDERS[3] && longitude < -66.5) {
            int zone = 0;
            while (longitude < US_ZONE_WEST_BORDERS[zone]) {
                zone++;
            }
            return US_ZONES[zone];
        }
        int hours = (int) Math.round(longitude / 15.0);
        // the Etc zones count the other way: Etc/GMT+5 is five hours behind UTC
        return hours == 0 ? "Etc/GMT" : String.format(Locale.US, "Etc/GMT%+d", -hours);
    }
}
