package com.belronor.android.framework.map.settings.measurementunits;

public enum TemperatureUnit {
    FAHRENHEIT, CELSIUS
}
