package com.belronor.android.framework.utils;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.time.ZoneId;

/**
 * The time zone of a place, from the zones' borders that the timeshape package carries (read once, on first use).
 */
public class TimeZoneMapper {

    private static TimeZoneEngine sEngine;

    public static synchronized String latLngToTimezoneID(double latitude, double longitude) {
        if (sEngine == null) {
            sEngine = TimeZoneEngine.initialize();
        }
        return sEngine.query(latitude, longitude).map(ZoneId::getId).orElse("GMT");
    }
}
