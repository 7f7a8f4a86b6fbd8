package com.belronor.android.weather.ui.videoplayer;

import android.content.res.Configuration;
import android.view.ViewGroup;

/**
 * An interface for MediaController.
 */
public interface IVideoController {

    /**
     * Show this MediaController for a set amount of time.
     *
     * @param timeout the amount time (in milliseconds) to be shown
     */
    void show(int timeout);

    /**
     * Method is called then configuration of the app is being changed.
     *
     * @param newConfig the new configuration.
     */
    void onConfigurationChanged(Configuration newConfig);

    /**
     * Toggle visibility of this MediaController.
     */
    void toggle();

    /**
     * Set video start delegate.
     *
     * @param delegate a callback for starting video.
     */
    void setStartVideoCallback(VideoStartDelegate delegate);

    /**
     * Hide this MediaController.
     */
    void hide();

    /**
     * Set MediaController's anchor view.
     *
     * @param view a parent view of MediaController.
     */
    void setAnchorView(ViewGroup view);

    /**
     * If MediaController is currently visible or not.
     * @return true if visible, otherwise false.
     */
    boolean isShowing();

    /**
     * Set MediaPlayerControl in order to play/pause/seek the video.
     * @param player an instance ov MediaPlayerControl.
     */
    void setMediaPlayer(MediaPlayerControl player);

    /**
     * Show this MediaController.
     */
    void show();

    /**
     * An interface for player actions.
     */
    public interface MediaPlayerControl {

        /**
         * Start playing video.
         */
        void start();

        /**
         * Pause playing video.
         */
        void pause();

        /**
         * Get duration of the video.
         * @return duration of the video.
         */
        long getDuration();

        /**
         * Get current playing position of the video.
         * @return current position in playing video.
         */
        long getCurrentPosition();

        /**
         * Whether video is playing or not.
         * @return true if playing, otherwise false.
         */
        boolean isPlaying();

        /**
         * Get buffer percentage of video.
         * @return buffer percentage of video.
         */
        int getBufferPercentage();

        /**
         * Whether video pause is support.
         * @return true is support, otherwise false.
         */
        boolean canPause();

        /**
         * Seek to position in video.
         * @param pos a position which player jumps to.
         */
        void seekToControl(long pos);

        /**
         * Stop playing video.
         */
        void stop();

        /**
         * If video is in full screen mode.
         * @return the flag whether we are in full screen mode.
         */
         boolean isFullScreen();

        /**
         * Toggle current value of full screen flag.
         */
        void toggleFullScreen();
    }
}
