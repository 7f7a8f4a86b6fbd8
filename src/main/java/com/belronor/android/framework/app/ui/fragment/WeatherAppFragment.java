package com.belronor.android.framework.app.ui.fragment;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.WSIAppWeatherSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.ServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Base of the screens that show the weather: while the screen is started and its weather updates are enabled,
 * it loads the weather of the current location from the weather service, and again when the current location
 * changes, and hands it to the screen's {@link WeatherViewAdapter} (null when the service can't give it).
 */
public abstract class WeatherAppFragment extends WSIAppFragment implements CurrentLocationChangeListener {

    private WeatherViewAdapter mWeatherViewAdapter;
    private AsyncTask<Void, Void, WeatherInfo> mWeatherTask;

    /** Whether the screen shows the weather of the current location. */
    protected boolean isWeatherUpdatesEnabled() {
        return true;
    }

    /** The adapter that shows the weather in the screen's views, or null. */
    protected abstract WeatherViewAdapter initWeatherViewAdapter(View content);

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mWeatherViewAdapter = isWeatherUpdatesEnabled() ? initWeatherViewAdapter(content) : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWeatherViewAdapter != null) {
            mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                    .registerCurrentLocationChangeListener(this, true);
        }
    }

    @Override
    public void onStop() {
        mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).unregisterCurrentLocationChangeListener(this);
        if (mWeatherTask != null) {
            mWeatherTask.cancel(true);
        }
        super.onStop();
    }

    @Override
    public void onCurrentLocationChanged(WSILocation location) {
        if (mWeatherTask != null) {
            mWeatherTask.cancel(true);
        }
        if (location == null) {
            mWeatherViewAdapter.onWeatherUpdated(null);
            return;
        }
        final String url = String.format(Locale.US, "%s?lat=%.4f&lon=%.4f",
                mWsiApp.getSettingsManager().getSettings(WSIAppWeatherSettings.class).getWeatherUrl(),
                location.getGeoPoint().latitude, location.getGeoPoint().longitude);
        mWeatherTask = new AsyncTask<Void, Void, WeatherInfo>() {
            @Override
            protected WeatherInfo doInBackground(Void... params) {
                try {
                    return new WeatherInfo(new JSONObject(ServiceUtils.loadResourceAsString(url, "UTF-8")));
                } catch (ConnectionException | JSONException e) {
                    ALog.w.tagMsg(WeatherAppFragment.this, "no weather from ", url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(WeatherInfo weatherInfo) {
                mWeatherViewAdapter.onWeatherUpdated(weatherInfo);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
