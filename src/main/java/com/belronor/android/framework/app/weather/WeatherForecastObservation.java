package com.belronor.android.framework.app.weather;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;

/**
 * One record of the weather service: the current observation, a day's forecast or an hour's forecast.
 * Its time keeps the place's offset; the temperatures come in both units, as the service gives them.
 */
public class WeatherForecastObservation {

    private final DateTime mValidTime;
    private final String mTempF;
    private final String mTempC;
    private final String mFeelsLikeF;
    private final String mFeelsLikeC;
    private final String mHiTempF;
    private final String mHiTempC;
    private final String mLoTempF;
    private final String mLoTempC;
    private final String mWeather;
    private final String mSky;

    public WeatherForecastObservation(JSONObject json) {
        mValidTime = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(json.optString("validTime"));
        mTempF = json.optString("tempF");
        mTempC = json.optString("tempC");
        mFeelsLikeF = json.optString("feelsLikeF");
        mFeelsLikeC = json.optString("feelsLikeC");
        mHiTempF = json.optString("hiF");
        mHiTempC = json.optString("hiC");
        mLoTempF = json.optString("loF");
        mLoTempC = json.optString("loC");
        mWeather = json.optString("weather");
        mSky = json.optString("sky");
    }

    public DateTime getValidTime() {
        return mValidTime;
    }

    public String getTempF() {
        return mTempF;
    }

    public String getTempC() {
        return mTempC;
    }

    public String getFeelsLikeF() {
        return mFeelsLikeF;
    }

    public String getFeelsLikeC() {
        return mFeelsLikeC;
    }

    public String getHiTempF() {
        return mHiTempF;
    }

    public String getHiTempC() {
        return mHiTempC;
    }

    public String getLoTempF() {
        return mLoTempF;
    }

    public String getLoTempC() {
        return mLoTempC;
    }

    public String getWeather() {
        return mWeather;
    }

    public String getSky() {
        return mSky;
    }
}
