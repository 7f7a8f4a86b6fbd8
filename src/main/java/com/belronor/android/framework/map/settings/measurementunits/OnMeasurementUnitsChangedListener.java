package com.belronor.android.framework.map.settings.measurementunits;

public interface OnMeasurementUnitsChangedListener {
    void onSpeedUnitChanged(SpeedUnit speedUnit);

    void onTemperatureUnitChanged(TemperatureUnit temperatureUnit);

    void onDistanceUnitChanged(DistanceUnit distanceUnit);

    void onHeightUnitChanged(HeightUnit heightUnit);

    void onPressureUnitChanged(PressureUnit pressureUnit);
}
