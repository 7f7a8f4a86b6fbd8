package com.belronor.android.weather.ui.videoplayer.torolib;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video player, over android.media.MediaPlayer. {@link Listener}s hear the ExoPlayer states
 * (1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended); the {@link OnPlayerStateChangeListener} hears the
 * {@link Cineer} states, with "prepared" (2) once the media is known.
 */
public class ExoMediaPlayer implements Cineer,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_BUFFERING = 3;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;
    private static final int CINEER_PREPARED = 2;
    // the Cineer state of each ExoPlayer state
    private static final int[] CINEER_STATES = {0, 0, 1, 3, 4, 5};

    /**
     * Hears the player's states, errors and video size.
     */
    public interface Listener {

        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Hands the media to the back-end.
     */
    public interface RendererBuilder {

        void buildRenderers(MediaPlayer player) throws IOException;
    }

    private final RendererBuilder mRendererBuilder;
    private final Uri mVideoUri;
    private final MediaPlayer mPlayer = new MediaPlayer();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private OnPlayerStateChangeListener mPlayerStateChangeListener;

    private int mPlaybackState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private boolean mPrepared;
    private long mPendingSeek = -1;
    private int mBufferedPercentage;

    public ExoMediaPlayer(RendererBuilder rendererBuilder, Uri videoUri) {
        mRendererBuilder = rendererBuilder;
        mVideoUri = videoUri;
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnInfoListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        mPlayerStateChangeListener = listener;
    }

    public Uri getVideoUri() {
        return mVideoUri;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }

    public void prepare() {
        mPrepared = false;
        mPlayer.reset();
        try {
            mRendererBuilder.buildRenderers(mPlayer);
            mPlayer.prepareAsync();
            changeState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            reportError(new PlaybackException("can't open " + mVideoUri, e));
        }
    }

    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    public void blockingClearSurface() {
        mPlayer.setSurface(null);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayWhenReady = playWhenReady;
        if (mPrepared && (playWhenReady || mPlaybackState != STATE_ENDED)) {
            if (playWhenReady) {
                mPlayer.start();
            } else if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            changeState(mPlaybackState == STATE_ENDED ? STATE_READY : mPlaybackState);
        }
    }

    public void pause() {
        setPlayWhenReady(false);
    }

    public void stop() {
        mPlayWhenReady = false;
        mPrepared = false;
        if (mPlaybackState != STATE_IDLE) {
            mPlayer.stop();
            changeState(STATE_IDLE);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (mPrepared) {
            mPlayer.seekTo((int) positionMs);
        } else {
            mPendingSeek = positionMs;
        }
    }

    public long getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    public void setVolume(float volume) {
        mPlayer.setVolume(volume, volume);
    }

    /**
     * Frees the back-end; the listeners hear nothing more.
     */
    public void release() {
        mPrepared = false;
        mListeners.clear();
        mPlayerStateChangeListener = null;
        mPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        notifyPlayerState(CINEER_PREPARED);
        if (mPendingSeek >= 0) {
            mPlayer.seekTo((int) mPendingSeek);
            mPendingSeek = -1;
        }
        if (mPlayWhenReady) {
            mPlayer.start();
        }
        changeState(STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        changeState(STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mPrepared = false;
        reportError(new PlaybackException("error " + what + "/" + extra + " playing " + mVideoUri, null));
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            changeState(STATE_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            changeState(STATE_READY);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mBufferedPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : mListeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void reportError(PlaybackException error) {
        for (Listener listener : mListeners) {
            listener.onError(error);
        }
        if (mPlayerStateChangeListener != null) {
            mPlayerStateChangeListener.onPlayerError(this, error);
        }
        changeState(STATE_IDLE);
    }

    private void changeState(int state) {
        mPlaybackState = state;
        for (Listener listener : mListeners) {
            listener.onStateChanged(mPlayWhenReady, state);
        }
        notifyPlayerState(CINEER_STATES[state]);
    }

    private void notifyPlayerState(int state) {
        if (mPlayerStateChangeListener != null) {
            mPlayerStateChangeListener.onPlayerStateChanged(this, mPlayWhenReady, state);
        }
    }
}
