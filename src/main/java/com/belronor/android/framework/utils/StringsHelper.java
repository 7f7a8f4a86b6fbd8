package com.belronor.android.framework.utils;

import android.content.res.Resources;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.util.Locale;

/**
 * Values as the user reads them, in the units of the settings.
 */
public class StringsHelper {

    private static final double MILES_PER_METER = 0.0006213712;

    /** The distance in meters in the settings' distance unit, rounded, with the unit's name when asked. */
    public static String applyDistanceUnitsForValue(Resources resources, int meters, boolean withUnitName,
                                                    WSIMapMeasurementUnitsSettings unitsSettings) {
        boolean miles = unitsSettings.getDistanceUnit() == DistanceUnit.MILES;
        String value = String.format(Locale.getDefault(), "%.0f", miles ? meters * MILES_PER_METER : meters / 1000.0);
        if (!withUnitName) {
            return value;
        }
        return resources.getString(miles ? R.string.distance_miles : R.string.distance_kilometers, value);
    }
}
