package com.belronor.android.framework.map.settings.measurementunits;

public enum PressureUnit {
    INCHES, MILLIBARS
}
