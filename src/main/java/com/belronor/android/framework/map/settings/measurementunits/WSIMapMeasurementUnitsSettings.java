package com.belronor.android.framework.map.settings.measurementunits;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The units the app shows its values in, from the configuration.
 */
public class WSIMapMeasurementUnitsSettings {

    private final TemperatureUnit mTemperatureUnit;
    private final DistanceUnit mDistanceUnit;
    private final List<OnMeasurementUnitsChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public WSIMapMeasurementUnitsSettings(Context context, JSONObject config, int mode) {
        mTemperatureUnit = TemperatureUnit.valueOf(config.optString("temperature", TemperatureUnit.FAHRENHEIT.name()));
        mDistanceUnit = DistanceUnit.valueOf(config.optString("distance", DistanceUnit.MILES.name()));
    }

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public DistanceUnit getDistanceUnit() {
        return mDistanceUnit;
    }

    public void addOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener) {
        mListeners.remove(listener);
    }
}
