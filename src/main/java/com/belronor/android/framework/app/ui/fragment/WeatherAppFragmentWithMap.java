package com.belronor.android.framework.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;

/**
 * Base of the screens with a map. The screen starts its map when it starts or resumes and stops it when it pauses
 * or stops, once each.
 */
public abstract class WeatherAppFragmentWithMap extends WSIAppFragment {

    protected WeatherViewAdapter mWeatherViewAdapter;
    private boolean mStarted;

    protected abstract void doStartFragment();

    protected abstract void doStopFragment();

    /** Whether the screen shows the weather of the current location. */
    protected abstract boolean isWeatherUpdatesEnabled();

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
        startFragmentIfNecessary();
    }

    @Override
    public void onResume() {
        super.onResume();
        startFragmentIfNecessary();
    }

    @Override
    public void onPause() {
        stopFragmentIfNecessary();
        super.onPause();
    }

    @Override
    public void onStop() {
        stopFragmentIfNecessary();
        super.onStop();
    }

    private void startFragmentIfNecessary() {
        if (!mStarted) {
            mStarted = true;
            doStartFragment();
        }
    }

    private void stopFragmentIfNecessary() {
        if (mStarted) {
            mStarted = false;
            doStopFragment();
        }
    }
}
