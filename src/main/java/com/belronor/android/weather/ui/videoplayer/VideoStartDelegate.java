package com.belronor.android.weather.ui.videoplayer;

/**
 * Starts the video when the user presses play before it started.
 */
public interface VideoStartDelegate {

    /**
     * @return true when an ad was requested first.
     */
    boolean startVideo();
}
