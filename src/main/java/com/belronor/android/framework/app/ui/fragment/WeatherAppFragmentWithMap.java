package com.belronor.android.framework.app.ui.fragment;

/**
 * Base of the screens with a map. The screen starts its map when it starts or resumes and stops it when it pauses
 * or stops, once each.
 */
public abstract class WeatherAppFragmentWithMap extends WeatherAppFragment {

    private boolean mStarted;

    protected abstract void doStartFragment();

    protected abstract void doStopFragment();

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
