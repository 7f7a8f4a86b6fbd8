package com.belronor.android.framework.app.ui.widget.panels;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.WSIAppSkinSettings;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherForecastObservation;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.Ui;

/**
 * Binds the weather into the home screen's three weather bars: the current conditions, the days and the hours,
 * in the user's temperature unit, on the skin's header colour.
 */
public class PhotoWeatherBarAdaper extends WeatherViewAdapter {

    private final TextView mTemperature;
    private final TextView mDescription;
    private final TextView mFeelsLike;
    private final ViewGroup mDailyBar;
    private final ViewGroup mHourlyBar;

    public PhotoWeatherBarAdaper(View content, WSIAppSkinSettings skinSettings) {
        super(content);
        mTemperature = Ui.viewById(content, R.id.photo_weather_bar_temperature);
        mDescription = Ui.viewById(content, R.id.photo_weather_bar_description);
        mFeelsLike = Ui.viewById(content, R.id.photo_weather_bar_feels_like);
        mDailyBar = Ui.viewById(content, R.id.photo_weather_bar_daily);
        mHourlyBar = Ui.viewById(content, R.id.photo_weather_bar_hourly);
        for (int bar : new int[]{R.id.photo_weather_bar, R.id.photo_weather_bar_daily, R.id.photo_weather_bar_hourly}) {
            content.findViewById(bar).setBackgroundColor(skinSettings.getHeaderSkin().color);
        }
    }

    @Override
    public void onWeatherUpdated(WeatherInfo weatherInfo) {
        mDailyBar.removeAllViews();
        mHourlyBar.removeAllViews();
        if (weatherInfo == null) {
            mTemperature.setText("");
            mDescription.setText("");
            mFeelsLike.setText("");
            return;
        }
        WeatherForecastObservation obs = weatherInfo.getCurrentForecastObs();
        mTemperature.setText(temperature(obs.getTempF(), obs.getTempC()));
        mDescription.setText(TextUtils.isEmpty(obs.getWeather()) ? obs.getSky() : obs.getWeather());
        mFeelsLike.setText(mContent.getResources().getString(R.string.photo_weather_bar_feels_like,
                temperature(obs.getFeelsLikeF(), obs.getFeelsLikeC())));
        for (WeatherForecastObservation day : weatherInfo.getDailyForecasts()) {
            addItem(mDailyBar, day.getValidTime().toString("EEE"), mContent.getResources().getString(
                    R.string.photo_weather_bar_hi_lo, temperature(day.getHiTempF(), day.getHiTempC()),
                    temperature(day.getLoTempF(), day.getLoTempC())));
        }
        for (WeatherForecastObservation hour : weatherInfo.getHourlyForecasts()) {
            addItem(mHourlyBar, hour.getValidTime().toString("h a"), temperature(hour.getTempF(), hour.getTempC()));
        }
    }

    private void addItem(ViewGroup bar, String time, String temperature) {
        View item = LayoutInflater.from(bar.getContext()).inflate(R.layout.photo_weather_bar_item, bar, false);
        ((TextView) item.findViewById(R.id.photo_weather_bar_item_time)).setText(time);
        ((TextView) item.findViewById(R.id.photo_weather_bar_item_temperature)).setText(temperature);
        bar.addView(item);
    }

    private String temperature(String tempF, String tempC) {
        WSIMapMeasurementUnitsSettings units = WSIApp.from(mContent.getContext()).getSettingsManager()
                .getSettings(WSIMapMeasurementUnitsSettings.class);
        String value = units.getTemperatureUnit() == TemperatureUnit.CELSIUS ? tempC : tempF;
        return TextUtils.isEmpty(value) ? "" : value + "\u00B0";
    }
}
