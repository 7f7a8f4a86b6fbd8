package com.belronor.android.weather.ui.videoplayer.torolib;

/**
 * A media could not be played.
 */
public class PlaybackException extends Exception {

    public PlaybackException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
