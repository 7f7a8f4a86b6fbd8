package com.belronor.android.weather.ui.videoplayer.torolib;

import android.net.Uri;

/**
 * A media player as the player's state listeners see it. States reported to
 * {@link OnPlayerStateChangeListener}: 0 idle, 1 preparing, 2 prepared, 3 buffering, 4 ready, 5 ended.
 */
public interface Cineer {

    void seekTo(long positionMs);

    /**
     * The player surface's controls.
     */
    interface Player {

        void start();

        void pause();

        void stop();

        void seekTo(long positionMs);

        long getDuration();

        long getCurrentPosition();

        boolean isPlaying();

        int getBufferPercentage();

        void setMedia(Uri uri, String defaultExtension);

        void setMedia(Media media);

        void setVolume(float volume);
    }
}
