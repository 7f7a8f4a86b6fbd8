/*
 * TextureView that renders video through an ExoMediaPlayer and exposes play, pause, seek and
 * fullscreen controls to a video controller. A player is built lazily in preparePlayer, and only
 * once both a media Uri and a Surface exist. start() may therefore run before the surface texture
 * is available: mPlayRequested records the request and the surface callbacks replay it. A player
 * can instead be handed in through setMediaPlayer, which attaches this view's listeners to it.
 * Video size events update the width/height ratio that onMeasure uses, and releasing the player
 * sets that ratio to -1 so measurement keeps the size computed from the specs.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.utils.Helper;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.weather.ui.videoplayer.torolib.Cineer;
import com.belronor.android.weather.ui.videoplayer.torolib.EventLogger;
import com.belronor.android.weather.ui.videoplayer.torolib.ExoMediaPlayer;
import com.belronor.android.weather.ui.videoplayer.torolib.Media;
import com.belronor.android.weather.ui.videoplayer.torolib.OnPlayerStateChangeListener;
import com.belronor.android.weather.ui.videoplayer.torolib.PlaybackException;
import com.belronor.android.weather.ui.videoplayer.torolib.RendererBuilderFactory;

/**
 * Video texture view for playing video.
 */
public class WSIVideoPlayerTextureView extends TextureView
                                       implements Cineer.Player,
                                                  TextureView.SurfaceTextureListener,
                                                  IVideoController.MediaPlayerControl {

    private static final int LIVE_VIDEO_DURATION = 0;
    /**
     * Initial ratio used by onMeasure until the player reports a video size.
     */
    public static final float DEFAULT_ASPECT_RATIO = 16f / 9f;
    /**
     * Tolerance of 1% between the video and view ratios, inside which onMeasure leaves the size
     * alone when neither dimension is exact.
     */
    public static final float MAX_ASPECT_RATIO_DEFORMATION_PERCENT = 0.01f;

    // [Analysing exo event logger] Only for debug!
    private static final boolean TURN_ON_EVENT_LOGGER = false;

    private IVideoController mVideoController;
    private ExoMediaPlayer mMediaPlayer;
    private String mVideoHolderId;
    private EventLogger mEventLogger;

    private onPlaybackProgressListener mOnPlaybackProgressListener;
    private OnAspectRatioChangedListener mAspectRatioListener;
    private OnSurfaceAvailableListener mSurfaceAvailableListener;


    /**
     * Debug-only logging; isPlayerNull selects the message for a start with no player yet or one
     * on an existing player.
     */
    private void startPlayerEvent(boolean isPlayerNull) {
        if (isPlayerNull) {
            ALog.d.tagMsg(this, hashCode(), " VideoHolderId [", mVideoHolderId,
                    "] - Start player is called on a null instance, player = ",
                    mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        } else {
            ALog.d.tagMsg(this, "VideoHolderId [", mVideoHolderId, "] - Starting a player ",
                    mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        }
    }

    private void createPlayerEvent(boolean isInternalCreation) {
        if (isInternalCreation) {
            ALog.d.tagMsg(this, hashCode(), " VideoHolderId [", mVideoHolderId,
                    "] - Player is created INTERNAL ",
                    mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        } else {
            ALog.d.tagMsg(this, hashCode(), " VideoHolderId [", mVideoHolderId,
                    "] - Player is passed from a AutoplayableCard ",
                    mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        }
    }

    private void releasePlayerEvent() {
        ALog.d.tagMsg(this, hashCode(), " VideoHolderId [", mVideoHolderId,
                "] - Releasing a player ", mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
    }

    /**
     * Interface for listening the video playing progression.
     */
    public interface onPlaybackProgressListener {
        /**
         * Indicates that the video playback has started.
         *
         * @param playbackPosition playback position at the time of the call in milliseconds.
         */
        void onPlaybackStarted(long playbackPosition);

        /**
         * Indicates that the video playback has been paused.
         *
         * @param playbackPosition playback position at the time of the call in milliseconds.
         */
        void onPlaybackPaused(long playbackPosition);
    }

    /**
     * Interface to notify changes in the surface texture.
     */
    public interface OnSurfaceAvailableListener {
        /**
         * Called when a TextureView is ready to be used.
         */
        void onSurfaceTextureAvailable();
    }

    /**
     * Interface to notify aspect ration changes.
     */
    public interface OnAspectRatioChangedListener {

        /**
         * Called when aspect ration of currently playing video is changed.
         *
         * @param newAspectRatio new aspect ratio of new video.
         */
        void onAspectRationChanged(float newAspectRatio);
    }

    /**
     * Width divided by height of the current video; -1 after releasePlayer means unknown, and
     * onMeasure then skips the ratio adjustments.
     */
    private float mVideoWidthHeightAspectRatio = DEFAULT_ASPECT_RATIO;
    /**
     * Last state reported by the player listener; isInPlayableState treats 0, 1 and 5 as not
     * playable.
     */
    private int mPlaybackState;
    private Surface mSurface;
    /**
     * True when the current player must have prepare() called before it plays; it is set on
     * creation, on release, on surface loss and on a start from state 1.
     */
    private boolean mPlayerNeedsPrepare;
    /**
     * Remembers a start() that could not be served yet; the surface callbacks pass it to
     * preparePlayer, which clears it once playback is requested.
     */
    private boolean mPlayRequested = false;
    private float mVolume = 1f;
    private boolean mLetterBoxing = false;
    private Uri mUri;
    private String mDefaultExtension;
    /**
     * When true, reaching the ended state seeks back near the start instead of releasing the
     * player.
     */
    private boolean inLoop = false;
    private OnPlayerStateChangeListener mPlayerStateChangeListener;

    // State flag for fullscreen mode - it means whether in the device orientation is set to
    // landscape or not. It does not require that your UI modes are also set as fullscreen
    // (ex. FLAG_FULLSCREEN flag is not set obligatory)
    private boolean isFullScreen = false;
    /**
     * Flips on each toggleFullScreen call; when it flips back to false, orientation is handed back
     * to the sensor after a delay.
     */
    private boolean isFullScreenForced = false;

    public WSIVideoPlayerTextureView(Context context) {
        super(context);
        initialize();
    }

    public WSIVideoPlayerTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WSIVideoPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public WSIVideoPlayerTextureView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    // Internal methods.
    private final ExoMediaPlayer.Listener playerListener =
        new ExoMediaPlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Keeps the screen awake only while playable, so the display can sleep once
                // playback ends or the player goes idle.
                mPlaybackState = playbackState;
                setKeepScreenOn(isInPlayableState());
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onVideoSizeChanged(int width, int height,
                    int unAppliedRotationDegrees,
                    float pixelWidthHeightRatio) {
                // Size events are ignored while the view has no surface texture, so the ratio and
                // the layout stay unchanged.
                if (WSIVideoPlayerTextureView.this.getSurfaceTexture() != null) {
                    float newWidthHeightRatio;

                    // A zero height would divide by zero, so the ratio falls back to 1. Example:
                    // 1280x720 with a pixel ratio of 1 gives 1280/720 = 1.78.
                    if (height == 0) {
                        newWidthHeightRatio = 1;
                    } else {
                        newWidthHeightRatio = (width * pixelWidthHeightRatio) / height;
                    }

                    // A registered listener takes over the ratio: this view's own ratio, and so
                    // its measured size, changes only if that listener calls
                    // setVideoWidthHeightRatio.
                    if (mAspectRatioListener != null) {
                        mAspectRatioListener.onAspectRationChanged(newWidthHeightRatio);
                    } else {
                        setVideoWidthHeightRatio(newWidthHeightRatio);
                    }
                }
            }
        };


    private OnPlayerStateChangeListener stateChangeListenerDelegate = new OnPlayerStateChangeListener() {

        @Override
        public void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState) {
            ALog.d.tagMsg(this, "onPlayerStateChanged() called with: ", "VideoHolderId [",
                    mVideoHolderId, "], playWhenReady = [", playWhenReady, "], playbackState = [",
                    playbackState, "], player = ",
                    mMediaPlayer == null ? "" : mMediaPlayer.hashCode());

            // 5: playback ended
            if (playbackState == 5) {
                // Clears the pending request so a later surface callback does not restart an ended
                // video.
                mPlayRequested = false;
                if (inLoop) {
                    // Looping restarts playback at 1 ms. Without looping the player is released,
                    // which also resets the ratio to -1.
                    player.seekTo(1);
                } else {
                    releasePlayer();
                }
            }
            if (mPlayerStateChangeListener != null) {
                mPlayerStateChangeListener.onPlayerStateChanged(player, playWhenReady,
                        playbackState);
            }
        }

        @Override
        public boolean onPlayerError(Cineer player, PlaybackException error) {
            if (mPlayerStateChangeListener != null) {
                mPlayerStateChangeListener.onPlayerError(player, error);
            }
            // Always returns true, whether or not a listener received the error.
            return true;
        }
    };

    public void setPlayerStateChangeListener(OnPlayerStateChangeListener playerStateChangeListener) {
        this.mPlayerStateChangeListener = playerStateChangeListener;
    }

    public void setLetterBoxing(boolean letterBoxing) {
        this.mLetterBoxing = letterBoxing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the size TextureView computes for the specs, then adjusts it to the video
        // ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Square video with letterboxing: both sides shrink to the shorter one, so 1000x600
        // becomes 600x600.
        if (mLetterBoxing && mVideoWidthHeightAspectRatio == 1) {
            width = width > height ? height : width;
            height = width > height ? height : width;
        } else if (mLetterBoxing && mVideoWidthHeightAspectRatio > 1) {
            int temp = width > height ? height : width;
            temp *= mVideoWidthHeightAspectRatio;
            width = width >  height ? temp : width > height ? height : width;
            height = height > width ? temp : width > height ? height : width;
        } else {
            // -1 means the aspect ratio is unknown (player released).
            if (mVideoWidthHeightAspectRatio != -1F) {
                // An exact width drives the height: a width of 1080 at 16:9 gives 1080/1.78 = 607.
                if (widthMode == MeasureSpec.EXACTLY) {
                    height = (int) (width / mVideoWidthHeightAspectRatio);
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    width = (int) (height * mVideoWidthHeightAspectRatio);
                } else {
                    // Either undefined - need to calculate resulting width & height. Decide whether
                    // width or height will be the limiting factor in video aspect preservation.
                    final float viewAspectRatio = (float) width / height;
                    final float aspectDeformation =
                            mVideoWidthHeightAspectRatio / viewAspectRatio - 1f;
                    // A positive deformation means the video is wider than the view, so the width
                    // is taken from the height instead.
                    if (aspectDeformation > MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                        width = (int) (height * mVideoWidthHeightAspectRatio);
                    } else if (aspectDeformation < -MAX_ASPECT_RATIO_DEFORMATION_PERCENT) {
                        height = (int) (width / mVideoWidthHeightAspectRatio);
                    }
                }
            }
        }

        if (widthMeasureSpec != width || heightMeasureSpec != height) {
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Set an aspect ration changes listener.
     *
     * @param listener the listener to set.
     */
    public void setOnAspectRatioChangedListener(OnAspectRatioChangedListener listener) {
        this.mAspectRatioListener = listener;
    }

    public final void setVideoWidthHeightRatio(float videoWidthHeightRatio) {
        // Only a changed ratio triggers requestLayout, so repeated size events with the same ratio
        // cause no relayout.
        if (mVideoWidthHeightAspectRatio != videoWidthHeightRatio) {
            this.mVideoWidthHeightAspectRatio = videoWidthHeightRatio;
            requestLayout();
        }
    }

    /**
     * UI.
     **/
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        ALog.d.tagMsg(this, hashCode(), " onSurfaceTextureAvailable ",
                mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        // Wraps the texture for the player. preparePlayer runs here so a start() made before the
        // texture existed takes effect now.
        this.mSurface = new Surface(surface);
        preparePlayer(mPlayRequested);

        if (mSurfaceAvailableListener != null) {
            mSurfaceAvailableListener.onSurfaceTextureAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        ALog.d.tagMsg(this, hashCode(), " onSurfaceTextureDestroyed ",
                mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        if (mMediaPlayer != null) {
            // Detaches the player from the surface that is about to be released, and stops
            // playback from continuing with no output.
            mMediaPlayer.blockingClearSurface();
            mMediaPlayer.setPlayWhenReady(false);
        }
        // Forces a fresh prepare when a new surface arrives and preparePlayer runs again.
        mPlayerNeedsPrepare = true;
        this.mSurface.release();
        this.mSurface = null;

        // Under the TextureView contract, false means TextureView does not release the
        // SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        ALog.d.tagMsg(this, hashCode(), " setSurfaceTexture ",
                mMediaPlayer == null ? "null" : mMediaPlayer.hashCode());
        // Wraps the supplied texture and prepares the player before the texture is handed to
        // TextureView.
        this.mSurface = new Surface(surfaceTexture);
        preparePlayer(mPlayRequested);
        super.setSurfaceTexture(surfaceTexture);
    }

    //// MEDIA PLAYER CONTROLS
    @Override
    public void start() {
        // Set first so that, if no surface or Uri exists yet, the surface callbacks can replay the
        // request.
        mPlayRequested = true;
        if (AppConfigInfo.DEBUG) {
            startPlayerEvent(mMediaPlayer == null);
        }
        // 1: player is idle
        if (mMediaPlayer == null || mMediaPlayer.getPlaybackState() == 1) {
            // A missing player, or one in state 1 (idle), needs prepare() before it can play; a
            // player in any other state is reused as is.
            mPlayerNeedsPrepare = true;
        } else {
            mPlayerNeedsPrepare = false;
        }
        preparePlayer(mPlayRequested);
        if (mOnPlaybackProgressListener != null) {
            // The listener hears of the start even when preparePlayer could not run yet; the
            // position is then -1 if there is no player.
            mOnPlaybackProgressListener.onPlaybackStarted(getCurrentPosition());
        }
    }

    @Override
    public void pause() {
        mPlayRequested = false;
        if (mMediaPlayer != null) {
            // The listener is told of the pause only when there is a player to pause.
            mMediaPlayer.pause();
            if (mOnPlaybackProgressListener != null) {
                mOnPlaybackProgressListener.onPlaybackPaused(getCurrentPosition());
            }
        }
    }

    @Override
    public void stop() {

        mPlayRequested = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

    }

    @Override
    public void seekTo(long milliSec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(milliSec);
        }
    }

    @Override
    public long getDuration() {
        // -1 means there is no player; seekToControl and canPause treat it like any other
        // non-positive duration.
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : -1;
    }

    @Override
    public boolean isPlaying() {
        // Needs both the player's own flag and a playable state, so a player set to play while
        // still in state 0 or 1, or after it has ended, reads as not playing.
        return mMediaPlayer != null && mMediaPlayer.isPlaying() && isInPlayableState();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public void setMedia(Uri uri, String defaultExtension) {
        // A null or unchanged Uri is ignored, so repeated binds keep the current player. A new Uri
        // releases the old player so preparePlayer builds one for the new media.
        if (uri != null && !uri.equals(mUri)) {
            if (mUri != null) {
                releasePlayer();
            }

            this.mUri = uri;
            this.mDefaultExtension = defaultExtension;
        }
    }

    @Override
    public void setMedia(@NonNull Media source) {
        setMedia(source.getMediaUri(), source.getDefaultExtension());
    }

    @Override
    public void seekToControl(long pos) {
        // Seeking is ignored when the duration is 0, or -1 because there is no player.
        if (getDuration() > 0) {
            seekTo(pos);
        }
    }

    @Override
    public boolean canPause() {
        return getDuration() > 0;
    }

    @Override
    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public void toggleFullScreen() {
        // Only an Activity context can change orientation; with any other context the call does
        // nothing, not even flipping the forced flag.
        if (getContext() instanceof Activity) {
            isFullScreenForced = !isFullScreenForced;
            // Requests the opposite fixed orientation, and isFullScreen follows landscape. An
            // undefined orientation changes only the forced flag.
            int oldOrientation = getResources().getConfiguration().orientation;
            Activity activity = (Activity) getContext();
            switch (oldOrientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    isFullScreen = true;
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    break;
                default:
                    break;
            }
            // The forced flag alternates, so this runs on every second toggle, letting the user
            // rotate freely again one second later.
            if (!isFullScreenForced) {
                // Hand orientation back to the sensor after a short delay.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFullScreenForced = false;
                        // Rechecked because the runnable runs a second later.
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }
                    }
                }, 1000L);
            }
        }
    }

    public void prepare(boolean playWhenReady) {
        preparePlayer(playWhenReady);
    }

    /**
     * Set up the TextureView media player instance.
     *
     * @param mediaPlayer an instance of Player, mostly {@link ExoMediaPlayer}
     */
    public void setMediaPlayer(ExoMediaPlayer mediaPlayer) {
        // A null or identical player is ignored, so listeners are never added twice to the same
        // player.
        if (mediaPlayer != null && mediaPlayer != mMediaPlayer) {
            mMediaPlayer = mediaPlayer;
            mMediaPlayer.addListener(playerListener);
            mMediaPlayer.setPlayerStateChangeListener(stateChangeListenerDelegate);

            if (AppConfigInfo.DEBUG) {
                createPlayerEvent(false);
            }
            // Adopts the player's Uri so a later setMedia with the same Uri does not release the
            // player that was handed in.
            mUri = mMediaPlayer.getVideoUri();
        }
    }

    /**
     * Return the {@link ExoMediaPlayer} instance associated with this TextureView.
     *
     * @return the media player.
     */
    public ExoMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Get the original video aspect ratio.
     *
     * @return original video aspect ratio.
     */
    public float getVideoWidthHeightAspectRatio() {
        return mVideoWidthHeightAspectRatio;
    }

    /**
     * Set a listener for updating current position in playing video.
     *
     * @param listener a listener of which playback position is updated.
     */
    public void setOnPlaybackProgressListener(onPlaybackProgressListener listener) {
        mOnPlaybackProgressListener = listener;
    }

    /**
     * Set the controller.
     *
     * @param mediaController the controller view.
     */
    public void setMediaControllerView(IVideoController mediaController) {
        mVideoController = mediaController;
    }

    /**
     * Release locking resources which are used for playing media content.
     */
    public void releasePlayer() {
        // After release the ratio becomes -1 so onMeasure stops fitting the old video, and
        // mPlayerNeedsPrepare forces prepare() on the next player.
        if (mMediaPlayer != null) {
            if (AppConfigInfo.DEBUG) {
                releasePlayerEvent();
            }
            mMediaPlayer.removeListener(playerListener);
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayerNeedsPrepare = true;
            mVideoWidthHeightAspectRatio = -1F;
        }
    }

    //// Public methods.

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Taps toggle the controller only while playable, so touches while preparing or after the
        // end do not show controls; the event is still passed on.
        if (mVideoController != null && isInPlayableState()) {
            mVideoController.toggle();
        }
        return super.onTouchEvent(ev);
    }

    // Not playable while a prepare is pending or in playback states 0, 1 or 5 (ended).
    private boolean isInPlayableState() {
        return !(mPlayerNeedsPrepare || mPlaybackState == 0
                || mPlaybackState == 1
                || mPlaybackState == 5);
    }

    // Just for debug
    public void setVideoId(String videoHolderId) {
        this.mVideoHolderId = videoHolderId;
    }


    public void setOnSurfaceAvailableListener(OnSurfaceAvailableListener listener) {
        mSurfaceAvailableListener = listener;
    }
    //// internal Methods.

    private void initialize() {
        // Registers this view for its own surface callbacks; every constructor calls this.
        setSurfaceTextureListener(this);
    }

    @SuppressWarnings("unchecked")
    private void preparePlayer(boolean playWhenReady) {
        // Waits for both mUri and mSurface. start(), prepare() and the surface callbacks all call
        // this, so the last of them to supply a missing piece triggers preparation.
        if (!Helper.hasNull(new Parcelable[]{mUri, mSurface})) {
            if (mMediaPlayer == null) {
                final Media media = new Media(mUri, mDefaultExtension);
                // A player built here is marked for prepare; one handed in through setMediaPlayer
                // keeps whatever prepare state was last set.
                mMediaPlayer = new ExoMediaPlayer(
                        RendererBuilderFactory.createRendererBuilder(getContext(), media, true),
                        mUri);
                mMediaPlayer.addListener(playerListener);
                mMediaPlayer.setPlayerStateChangeListener(stateChangeListenerDelegate);

                mPlayerNeedsPrepare = true;

                if (AppConfigInfo.DEBUG) {
                    createPlayerEvent(true);
                }
            }
            if (mPlayerNeedsPrepare) {
                mMediaPlayer.prepare();
                mPlayerNeedsPrepare = false;
            }
            // The surface is set on every call, so a player that outlived a destroyed surface
            // receives the new one.
            mMediaPlayer.setSurface(mSurface);

            if (playWhenReady) {
                // Volume is applied only when playback is requested, so a setVolume call takes
                // effect at the next start. Clearing mPlayRequested marks the request as served.
                mMediaPlayer.setPlayWhenReady(playWhenReady);
                setMediaPlayerVolume();

                mPlayRequested = false;
            }
        }
    }

    // VOLUME Related methods.

    /**
     * Set the player volume.
     *
     * @param playerVolume The player volume.
     */
    @Override
    public void setVolume(@FloatRange(from = 0.0, to = 1.0) float playerVolume) {
        // Stored only; setMediaPlayerVolume applies it on the next play request.
        mVolume = playerVolume;
    }

    private void setMediaPlayerVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mVolume);
        }
    }
}
