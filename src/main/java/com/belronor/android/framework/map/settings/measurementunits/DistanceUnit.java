package com.belronor.android.framework.map.settings.measurementunits;

public enum DistanceUnit {
    MILES, KILOMETERS
}
