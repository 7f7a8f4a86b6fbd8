package com.belronor.android.framework.map.settings.measurementunits;

public enum HeightUnit {
    FEET, METERS
}
