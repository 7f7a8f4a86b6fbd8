/*
 * Binds or unbinds a video on the autoplay view. A nonempty id with a holder not yet played is set
 * on the texture view, with this component listening to progress and player state; any other case
 * returns the view to idle and clears both listeners.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.text.TextUtils;

import com.belronor.android.weather.ui.videoplayer.autoplay.AutoplayableComponent;

/**
 * Autoplayable component for headline cards.
 */
public class HeadlineAutoplayableComponent extends AutoplayableComponent {

    public HeadlineAutoplayableComponent() {
        super(false);
    }

    @Override
    public void update(String videoId) {
        if (!TextUtils.isEmpty(videoId) && mVideoViewHolder != null && !mVideoViewHolder.isPlayed) {
            mAutoplayView.getVideoTextureView().setVideoId(videoId);
            mAutoplayView.getVideoTextureView().setOnPlaybackProgressListener(this);
            mAutoplayView.getVideoTextureView().setPlayerStateChangeListener(this);
        } else if (mAutoplayView != null) {
            mAutoplayView.showIdleState();
            mAutoplayView.getVideoTextureView().setOnPlaybackProgressListener(null);
            mAutoplayView.getVideoTextureView().setPlayerStateChangeListener(null);
        }
    }
}
