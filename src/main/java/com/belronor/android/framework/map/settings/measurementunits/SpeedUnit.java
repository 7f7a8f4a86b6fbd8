package com.belronor.android.framework.map.settings.measurementunits;

public enum SpeedUnit {
    MPH, KPH, KNOTS, MPS
}
