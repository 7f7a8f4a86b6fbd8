package com.belronor.android.framework.app.ui.adapter;

/**
 * Shows the weather of the current location in a screen's views.
 */
public abstract class WeatherViewAdapter {
}
