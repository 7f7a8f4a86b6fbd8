package com.belronor.android.framework.app.ui.adapter;

import android.view.View;

import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Shows the weather of the current location in a screen's views.
 */
public abstract class WeatherViewAdapter {

    protected final View mContent;

    protected WeatherViewAdapter(View content) {
        mContent = content;
    }

    /** Binds the weather into the views; null when the weather can't be had. */
    public abstract void onWeatherUpdated(WeatherInfo weatherInfo);
}
