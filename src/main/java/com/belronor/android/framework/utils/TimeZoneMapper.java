package com.belronor.android.framework.utils;

import net.iakovlev.timeshape.TimeZoneEngine;

/**
 * The time zone of a place, from the zones' borders that the timeshape package carries (read once, on first use).
 */
public class TimeZoneMapper {

    private static TimeZoneEngine sEngine;

    public static String latLngToTimezoneID(double latitude, double longitude) {
        TimeZoneEngine engine;
        synchronized (TimeZoneMapper.class) {
            if (sEngine == null) {
                sEngine = TimeZoneEngine.initialize();
            }
            engine = sEngine;
        }
        return engine.query(latitude, longitude).map(zone -> zone.getId()).orElse("GMT");
    }
}
