package com.belronor.android.framework.app.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather of a place as the weather service gives it: the current conditions, the daily and the hourly forecasts.
 */
public class WeatherInfo {

    private final WeatherForecastObservation mCurrentForecastObs;
    private final List<WeatherForecastObservation> mDailyForecasts;
    private final List<WeatherForecastObservation> mHourlyForecasts;

    public WeatherInfo(JSONObject json) throws JSONException {
        mCurrentForecastObs = new WeatherForecastObservation(json.getJSONObject("current"));
        mDailyForecasts = parse(json.getJSONArray("daily"));
        mHourlyForecasts = parse(json.getJSONArray("hourly"));
    }

    private static List<WeatherForecastObservation> parse(JSONArray array) throws JSONException {
        List<WeatherForecastObservation> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            records.add(new WeatherForecastObservation(array.getJSONObject(i)));
        }
        return records;
    }

    public WeatherForecastObservation getCurrentForecastObs() {
        return mCurrentForecastObs;
    }

    public List<WeatherForecastObservation> getDailyForecasts() {
        return mDailyForecasts;
    }

    public List<WeatherForecastObservation> getHourlyForecasts() {
        return mHourlyForecasts;
    }
}
