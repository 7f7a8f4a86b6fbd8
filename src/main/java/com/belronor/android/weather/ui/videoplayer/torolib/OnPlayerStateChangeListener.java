package com.belronor.android.weather.ui.videoplayer.torolib;

/**
 * Hears a player's state changes (the {@link Cineer} states) and errors.
 */
public interface OnPlayerStateChangeListener {

    void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState);

    /**
     * @return true when the error was handled.
     */
    boolean onPlayerError(Cineer player, PlaybackException error);
}
