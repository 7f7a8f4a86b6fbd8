package com.belronor.android.weather.ui.videoplayer;

/**
 * Hears that the player knows its video, with the video's duration.
 */
public interface OnPreparedListener {

    void onPrepared(long durationMs);
}
