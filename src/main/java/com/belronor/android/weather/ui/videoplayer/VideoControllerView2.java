package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

/**
 * The control bar over the video: play/pause, a seek bar and full screen. It sits in its anchor view and
 * hides itself a while after it was shown; a press on play before the video started asks the start delegate.
 */
public class VideoControllerView2 extends FrameLayout implements IVideoController, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private static final int DEFAULT_TIMEOUT = 3000;
    private static final int PROGRESS_INTERVAL = 1000;
    private static final int SEEK_MAX = 1000;

    private final ImageButton mPlayButton;
    private final SeekBar mSeekBar;
    private final View mFullScreenButton;
    private ViewGroup mAnchor;
    private MediaPlayerControl mPlayer;
    private VideoStartDelegate mStartVideoDelegate;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoControllerView2(Context context) {
        super(context);
        inflate(context, R.layout.video_controller, this);
        mPlayButton = Ui.viewById(this, R.id.video_controller_play);
        mSeekBar = Ui.viewById(this, R.id.video_controller_seek_bar);
        mFullScreenButton = Ui.viewById(this, R.id.video_controller_full_screen);
        mPlayButton.setOnClickListener(this);
        mFullScreenButton.setOnClickListener(this);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(this);
        setVisibility(GONE);
    }

    @Override
    public void setAnchorView(ViewGroup view) {
        if (mAnchor != null) {
            mAnchor.removeView(this);
        }
        mAnchor = view;
        if (view != null) {
            view.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    @Override
    public void setStartVideoCallback(VideoStartDelegate delegate) {
        mStartVideoDelegate = delegate;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    @Override
    public void show(int timeout) {
        if (mAnchor != null && mPlayer != null) {
            setVisibility(VISIBLE);
            removeCallbacks(mShowProgress);
            mShowProgress.run();
            removeCallbacks(mHide);
            if (timeout > 0) {
                postDelayed(mHide, timeout);
            }
        }
    }

    @Override
    public void hide() {
        removeCallbacks(mHide);
        removeCallbacks(mShowProgress);
        setVisibility(GONE);
    }

    @Override
    public boolean isShowing() {
        return mAnchor != null && getVisibility() == VISIBLE;
    }

    @Override
    public void toggle() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFullScreenButton.setSelected(mPlayer != null && mPlayer.isFullScreen());
    }

    @Override
    public void onClick(View view) {
        if (view == mFullScreenButton) {
            mPlayer.toggleFullScreen();
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else if (mPlayer.getDuration() <= 0 && mStartVideoDelegate != null) {
            mStartVideoDelegate.startVideo();
        } else {
            mPlayer.start();
        }
        show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mPlayer.seekToControl(mPlayer.getDuration() * progress / SEEK_MAX);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        show(0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        show();
    }

    private void updateProgress() {
        mPlayButton.setImageResource(mPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        long duration = mPlayer.getDuration();
        mSeekBar.setProgress(duration > 0 ? (int) (SEEK_MAX * mPlayer.getCurrentPosition() / duration) : 0);
    }
}
