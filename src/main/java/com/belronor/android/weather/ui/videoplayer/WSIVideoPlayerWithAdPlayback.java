/*
 * A single layout hosts one texture-view player and uses it for both content video and interactive
 * media ads, with the isAdDisplayed flag deciding which role it is in. Once inflated, it builds
 * the player, its media controller, the ad UI container and a content progress provider, then
 * registers itself for player state, playback progress and attach events. Player callbacks drive
 * the spinner and background overlays and route completion, errors, play and pause to the ad
 * callbacks or to the content listeners, depending on that flag. Content watch percentage is kept
 * as a high-water mark, reported to analytics on pause, completion, source change or detach, and
 * reset to -1 after each report. Measurement forces the view to the current aspect ratio.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.DataMonitorAnalytics;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.videoplayer.torolib.Cineer;
import com.belronor.android.weather.ui.videoplayer.torolib.OnPlayerStateChangeListener;
import com.belronor.android.weather.ui.videoplayer.torolib.PlaybackException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as the ad player for the ads SDK, so the same player instance alternates between ad media
 * loaded by loadAd and content media loaded by setVideoPlayerPath.
 */
public class WSIVideoPlayerWithAdPlayback
        extends RelativeLayout
        implements
        VideoAdPlayer,
        View.OnAttachStateChangeListener,
        OnPlayerStateChangeListener,
        WSIVideoPlayerTextureView.onPlaybackProgressListener {

    private ViewGroup mAdUiContainer;
    private ViewGroup mVideoControllerHolder;
    private String mContentVideoUrl;
    private String mVideoGuid;
    private String mVideoTitle;
    private WSIVideoPlayerTextureView mVideoPlayer;

    private View mVideoPlayerBgView;
    private View mProgressBarView;

    /**
     * Guarded by synchronizing on the set itself in register, unregister and completion
     * notification; being a set, registering the same listener twice has no effect.
     */
    private final Set<OnContentCompleteListener> mOnContentCompleteListener = new HashSet<>(2);
    /**
     * Not synchronized and, being a list, keeps duplicate registrations, so a callback added twice
     * is called twice.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>(1);
    /**
     * Each entry is called with the cached duration whenever playback state 2 is reported.
     */
    private Set<OnPreparedListener> mOnMediaPlayerPreparedListeners = new HashSet<>(1);

    private ContentProgressProvider mContentProgressProvider;

    private IVideoController mVideoController;
    /**
     * Set by loadAd, which already starts the player; playAd only starts the player while this is
     * false, so a load followed by a play starts playback once.
     */
    private boolean mAdHasStarted = false;
    /**
     * Routes callbacks: true sends play, pause, end and error to the ad callbacks; false sends end
     * to the content listeners and pause to analytics.
     */
    private boolean isAdDisplayed;

    // 16:9
    private float mVideoAdAspectRatio = WSIVideoPlayerTextureView.DEFAULT_ASPECT_RATIO;
    /**
     * Cached when state 2 is reported; while it is zero or negative, both progress getters answer
     * VIDEO_TIME_NOT_READY.
     */
    private long mVideoDuration;
    /**
     * -1 means nothing to report, and shouldAnalyticsBeSkipped checks for it; otherwise it holds a
     * value from 0 to 100.
     */
    private float mPercentagePlayed = -1;

    /**
     * Gate for resumeContentAfterAdPlayback: pauseAd and setVideoPlayerPath set it, while starting
     * content or an ad clears it.
     */
    private boolean mIsNeedResumeVideoPlayer = true;
    private boolean mDragging = false;
    private boolean useFullscreenController = false;
    private boolean resizableCanvas = false;

    /**
     * Without attributes, both flags stay false.
     */
    public WSIVideoPlayerWithAdPlayback(Context context) {
        super(context);
    }

    public WSIVideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public WSIVideoPlayerWithAdPlayback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public WSIVideoPlayerWithAdPlayback(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(attrs);
    }

    /**
     * Runs in the constructor, before onFinishInflate, so initVideoPlayerView sees the XML values;
     * recycle returns the typed array to the framework.
     */
    private void initAttributes(AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.WSIVideoPlayerWithAdPlayback, 0, 0);
            useFullscreenController = a.getBoolean(R.styleable.WSIVideoPlayerWithAdPlayback_use_fullscreen_controller, false);
            resizableCanvas = a.getBoolean(R.styleable.WSIVideoPlayerWithAdPlayback_resizable_canvas, false);
            a.recycle();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final boolean result;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                // Back or menu closes a visible controller and consumes the key, so the activity
                // does not also handle it.
                if (mVideoController != null && mVideoController.isShowing()) {
                    mVideoController.hide();
                    result = true;
                } else {
                    result = super.dispatchKeyEvent(event);
                }
                break;
            default:
                result = super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }

    /**
     * Fits the largest box of the ratio inside the given size. With ratio 16:9, 1600x1920 gives
     * height 900, which fits; 1920x1000 gives height 1080, which is too tall, so width becomes
     * round(1000*1.778)=1778. Both specs are then forced to EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mVideoAdAspectRatio != -1) {
            int heightCalculatedByWidth = Math.round((float) width / mVideoAdAspectRatio);
            if (heightCalculatedByWidth <= height) {
                height = heightCalculatedByWidth;
            } else {
                width = Math.round(height * mVideoAdAspectRatio);
            }
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mVideoController exists only after onFinishInflate has run initVideoPlayerView.
        mVideoController.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initVideoPlayerView(getContext());
    }

    @Override
    public void dispatchConfigurationChanged(@NonNull Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
        if(useFullscreenController) {
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
            }
            // Takes the video's own ratio for a resizable canvas and the 16:9 default otherwise;
            // requestLayout then runs onMeasure again with it.
            mVideoAdAspectRatio = resizableCanvas ? mVideoPlayer.getVideoWidthHeightAspectRatio() : WSIVideoPlayerTextureView.DEFAULT_ASPECT_RATIO;
            requestLayout();
        }
    }


    @Override public void onPlayerStateChanged(Cineer player, boolean playWhenReady, int playbackState) {
        ALog.d.tagMsg(this, "onPlayerStateChanged() called with: ", "player = [", player.getClass().getSimpleName(), "], playWhenReady = [", playWhenReady, "], playbackState = [", playbackState, "]");
        // The high-water mark is taken before the switch, because case 1 resets it and case 5
        // overwrites it.
        final float percentPlayed = getPercentPlayed();
        if (percentPlayed > mPercentagePlayed) {
            mPercentagePlayed = percentPlayed;
        }
        switch (playbackState) {
        case 0:
            Ui.setVisiblityIf(mProgressBarView, View.GONE);
            Ui.setVisiblityIf(mVideoPlayerBgView, View.VISIBLE);
            break;
        // Resets the mark, so progress from earlier media is not carried into the new one.
        case 1:
            mPercentagePlayed = -1;
            Ui.setVisiblityIf(mProgressBarView, View.VISIBLE);
            Ui.setVisiblityIf(mVideoPlayerBgView, View.VISIBLE);
            break;
        case 2:
            // The duration cached here feeds getAdProgress, the content progress provider and the
            // prepared listeners.
            mVideoDuration = mVideoPlayer.getDuration();
            doNotifyMediaPlayerPrepared();
            break;
        case 3:
            Ui.setVisiblityIf(mProgressBarView, View.VISIBLE);
            break;
        case 4:
            Ui.setVisiblityIf(mProgressBarView, View.GONE);
            Ui.setVisiblityIf(mVideoPlayerBgView, View.GONE);
            break;
        case 5:
            Ui.setVisiblityIf(mVideoPlayerBgView, View.GONE);
            // For content, the mark is forced to 100 and reported before listeners run, so a
            // finished video counts as fully watched.
            if (!isAdDisplayed) {
                mPercentagePlayed = 100;
                reportAndResetAnalyticsEvent();
            }
            doNotifyVideoCompleted();
            break;
        default:
            break;
        }
    }

    /**
     * Returns true only while an ad is shown, after every ad callback's onError has run; content
     * errors return false to the caller.
     */
    @Override public boolean onPlayerError(Cineer player, PlaybackException error) {
        logEvent("onError" + " :: video error [" + mContentVideoUrl + ']');

        boolean handled = false;
        if (isAdDisplayed) {
            for (final VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onError();
            }
            handled = true;
        }
        return handled;
    }

    /**
     * Same routing as onPlayerError for errors raised outside the player, but with no result.
     */
    public void onAdError() {
        if (isAdDisplayed) {
            for (final VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onError();
            }
        }
    }

    @Override public void onPlaybackStarted(long progress) {
        // Position 0 counts as a fresh start and is recorded against mContentVideoUrl, even while
        // an ad is loaded.
        if(progress == 0)
            DataMonitorAnalytics.success(DataMonitorAnalytics.ACTION_VIDEO, mContentVideoUrl);
        doNotifyVideoPlay();
    }

    @Override
    public void onPlaybackPaused(long progress) {
        // During an ad the SDK is told of the pause; during content, the progress so far is
        // reported and the mark is reset.
        if(isAdDisplayed) {
            for (final VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPause();
            }
        } else {
            reportAndResetAnalyticsEvent();
        }
    }

    @Override public void playAd() {
        // Hides and detaches the controller, so the user cannot seek while the ad plays.
        mIsNeedResumeVideoPlayer = false;
        disablePlaybackControls();
        if (!mAdHasStarted) {
            isAdDisplayed = true;
            mVideoPlayer.start();
        }
    }

    @Override public void loadAd(String url) {
        isAdDisplayed = true;
        mIsNeedResumeVideoPlayer = false;
        mAdHasStarted = true;
        disablePlaybackControls();
        // A null extension is passed for ad media, and playback begins at once without waiting for
        // playAd.
        mVideoPlayer.setMedia(Uri.parse(url), null);
        mVideoPlayer.start();
    }

    @Override public void stopAd() {
        isAdDisplayed = false;
        mIsNeedResumeVideoPlayer = false;
        mAdHasStarted = false;
        // Clears every ad flag, but does not reload content; resumeContentAfterAdPlayback also
        // will not run, because the resume gate is cleared here.
        mVideoPlayer.stop();
    }

    @Override public void pauseAd() {
        // Setting the gate lets a later resumeContentAfterAdPlayback start content.
        mIsNeedResumeVideoPlayer = true;
        mAdHasStarted = false;
        mVideoPlayer.pause();
    }

    /**
     * Only resets flags and hides controls; clearing mAdHasStarted lets a following playAd start
     * the player.
     */
    @Override public void resumeAd() {
        mIsNeedResumeVideoPlayer = false;
        disablePlaybackControls();
        mAdHasStarted = false;
        isAdDisplayed = true;
    }

    @Override public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.add(videoAdPlayerCallback);
    }

    @Override public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.remove(videoAdPlayerCallback);
    }

    @Override public VideoProgressUpdate getAdProgress() {
        VideoProgressUpdate progressUpdate;
        // Reports not-ready unless an ad is shown and a positive duration has been cached.
        if (!isAdDisplayed || mVideoDuration <= 0) {
            progressUpdate = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        } else {
            progressUpdate =
                    new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoDuration);
        }
        return progressUpdate;
    }

    @Override public void onViewDetachedFromWindow(View view) {
        // Takes the current percentage rather than the high-water mark, reports it, then releases
        // the player; this listener was registered on itself in initVideoPlayerView.
        mPercentagePlayed = getPercentPlayed();
        reportPercentagePlayed();
        mVideoPlayer.releasePlayer();
    }

    @Override public void onViewAttachedToWindow(View view) {
        // do nothing
    }

    /**
     * Applies the same visibility to the spinner and the background together.
     */
    public void setVisibilityForProgressView(int visible) {
        this.mProgressBarView.setVisibility(visible);
        this.mVideoPlayerBgView.setVisibility(visible);
    }

    public void registerOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener) {
        synchronized (mOnContentCompleteListener) {
            mOnContentCompleteListener.add(onContentCompleteListener);
        }
    }

    public void unRegisterOnContentCompleteListener(OnContentCompleteListener onContentCompleteListener) {
        synchronized (mOnContentCompleteListener) {
            mOnContentCompleteListener.remove(onContentCompleteListener);
        }
    }

    public void setContentVideoPath(String contentVideoPath,
            String title, String guid,
            String defaultExtention) {
        // Reports the previous video before its URL, title and guid are replaced, since
        // reportPercentagePlayed builds its label from those fields.
        this.mPercentagePlayed = getPercentPlayed();
        reportAndResetAnalyticsEvent();
        this.mContentVideoUrl = contentVideoPath;
        this.mVideoTitle = title;
        this.mVideoGuid = guid;
        setVideoPlayerPath(contentVideoPath, defaultExtention);
    }

    public void setVideoPlayerPath(String contentVideoPath, String defaultExtention) {
        mIsNeedResumeVideoPlayer = true;
        this.mContentVideoUrl = contentVideoPath;
        // A null path is stored, but the previously set media is left on the player.
        if (null != mContentVideoUrl) {
            mVideoPlayer.setMedia(Uri.parse(contentVideoPath), defaultExtention);
        }
    }

    public void pauseContentForAdPlayback() {
        mVideoPlayer.pause();
        disablePlaybackControls();
    }

    public void resumeContentAfterAdPlayback() {
        // Runs only if a content URL exists and the gate was left open by pauseAd or
        // setVideoPlayerPath, so a second call does nothing.
        if (!TextUtils.isEmpty(mContentVideoUrl) && mIsNeedResumeVideoPlayer) {
            mIsNeedResumeVideoPlayer = false;
            isAdDisplayed = false;
            enablePlaybackControls();
            mVideoPlayer.start();
        }
    }

    public void startVideo() {
        // Clears the resume gate, so a later resumeContentAfterAdPlayback does not restart
        // playback.
        if (!TextUtils.isEmpty(mContentVideoUrl)) {
            mIsNeedResumeVideoPlayer = false;
            mVideoPlayer.start();
        }
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    public void setStartVideoCallback(VideoStartDelegate videoStartDelegate) {
        mVideoController.setStartVideoCallback(videoStartDelegate);
    }

    public void setSavedContentVideoPosition(int progress) {
    }

    public WSIVideoPlayerTextureView getVideoPlayerView() {
        return mVideoPlayer;
    }

    public void setResizableCanvas(boolean resizableCanvas) {
        this.resizableCanvas = resizableCanvas;
        // Passing false keeps any listener added before; the listener routes each ratio change
        // through setAspectRatio so measurement follows it.
        if(this.resizableCanvas) {
            mVideoPlayer.setOnAspectRatioChangedListener(new WSIVideoPlayerTextureView.OnAspectRatioChangedListener() {
                @Override
                public void onAspectRationChanged(float aspectRatio) {
                    setAspectRatio(aspectRatio);
                }
            });
        }
    }

    public void setAspectRatio(float aspectRatio) {
        // Updates both this view's measuring ratio and the player's own ratio; onMeasure picks it
        // up on the next layout pass.
        this.mVideoAdAspectRatio = aspectRatio;
        mVideoPlayer.setVideoWidthHeightRatio(aspectRatio);
    }

    public void setVideoPlayerVolume(float volume) {
        mVideoPlayer.setVolume(volume);
    }

    private void reportAndResetAnalyticsEvent() {
        reportPercentagePlayed();
    }

    /**
     * Returns position over duration in percent, for example position 30000 of duration 120000
     * gives 25. It returns 0 during ads or when position is positive with an unknown duration, and
     * -1 when the player is missing, the user is dragging or the position is 0.
     */
    private float getPercentPlayed() {
        float percentage = -1;
        if (null != mVideoPlayer && !mDragging && !isAdDisplayed) {
            long currentPosition = mVideoPlayer.getCurrentPosition();
            long duration = mVideoPlayer.getDuration();
            if (duration <= 0 && currentPosition > 0) {
                return 0;
            }
            if (currentPosition > 0) {
                percentage = 100.0f * currentPosition / duration;
            }
        }
        if (isAdDisplayed) {
            percentage = 0;
        }
        return percentage;
    }

    /**
     * Inflates into this layout. The controller is anchored before it and the player are linked to
     * each other, and setResizableCanvas runs last so the aspect listener is set on a player that
     * already exists.
     */
    private void initVideoPlayerView(Context context) {
        isAdDisplayed = false;
        LayoutInflater inflater = LayoutInflater.from(context);
        View playerView =
                inflater.inflate(R.layout.video_player_with_advertising_player_at_the_top, this,
                        true);

        mVideoPlayer =
                Ui.viewById(playerView, R.id.video_player);

        mVideoControllerHolder =
                Ui.viewById(playerView, R.id.video_player_media_controller_holder);

        mVideoController = new VideoControllerView2(context);
        if(useFullscreenController) {
            mVideoPlayer.setLetterBoxing(useFullscreenController);
        }
        mVideoController.setAnchorView(mVideoControllerHolder);
        mVideoController.setMediaPlayer(mVideoPlayer);
        mVideoPlayer.setMediaControllerView(mVideoController);

        mAdUiContainer = Ui.viewById(playerView,  R.id.ad_ui_container);
        mProgressBarView = Ui.viewById(playerView, R.id.video_player_progress_bar);
        mVideoPlayerBgView = Ui.viewById(playerView, R.id.video_player_bg_view);
        // Reads the fields live at each call, so it reports not-ready during ads and before a
        // duration is cached.
        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (isAdDisplayed || mVideoDuration <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoDuration);
            }
        };

        mVideoPlayer.setPlayerStateChangeListener(this);
        mVideoPlayer.setOnPlaybackProgressListener(this);

        addOnAttachStateChangeListener(this);
        setResizableCanvas(resizableCanvas);
    }

    /**
     * An ad end goes only to ad callbacks and a content end goes only to content listeners, never
     * both.
     */
    private void doNotifyVideoCompleted() {
        if (isAdDisplayed) {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onEnded();
            }
        } else {
            synchronized (mOnContentCompleteListener) {
                for (OnContentCompleteListener onContentCompleteListener : mOnContentCompleteListener) {
                    onContentCompleteListener.onContentComplete();
                }
            }
        }
    }

    private void doNotifyMediaPlayerPrepared() {
        for (OnPreparedListener onPreparedListener : mOnMediaPlayerPreparedListeners) {
            onPreparedListener.onPrepared(mVideoDuration);
        }
    }

    private void doNotifyVideoPlay() {
        if (isAdDisplayed) {
            for (VideoAdPlayerCallback callback : mAdCallbacks) {
                callback.onPlay();
            }
        }
    }

    private void logEvent(final String eventName) {
        ALog.d.tagMsg(this, eventName);
    }

    /**
     * Requires the context to be a MasterActivity, or the cast throws. The label joins guid and
     * URL, for example g1 and u1 give "g1|u1", and the percentage is rounded, so 24.6 is sent as
     * 25.
     */
    private void reportPercentagePlayed() {
        if (!shouldAnalyticsBeSkipped()) {
            WSIApp wsiApp = ((MasterActivity) getContext()).getWSIApp();
            String label;
            StringBuilder sb = new StringBuilder(200);
            sb.append(mVideoGuid)
              .append('|')
              .append(mContentVideoUrl);
            label = sb.toString();
            wsiApp.getAnalyticsProvider().onVideoPlayed(label, mVideoTitle, Math.round(mPercentagePlayed));
            // Resetting after each report stops the same progress from being sent twice.
            mPercentagePlayed = -1;
        }
    }

    private boolean shouldAnalyticsBeSkipped() {
        // Skips the report when there is no URL or the mark is negative, which covers no progress
        // and an already sent report.
        return TextUtils.isEmpty(mContentVideoUrl) || mPercentagePlayed < 0;
    }

    @SuppressWarnings("deprecation")
    private void disablePlaybackControls() {
        // Hiding the controller and removing its anchor keeps it from being shown again until
        // enablePlaybackControls gives it an anchor.
        mVideoController.hide();
        mVideoController.setAnchorView(null);
    }

    private void enablePlaybackControls() {
        // Hides the controller first so it starts hidden, then anchors it again to the holder
        // looked up by id.
        disablePlaybackControls();
        mVideoController.setAnchorView((ViewGroup) findViewById(R.id.video_player_media_controller_holder));
    }

    public IVideoController getVideoController() {
        return mVideoController;
    }

    public void onAdSkipped() {
        // Sets the flag briefly so doNotifyVideoCompleted sends onEnded to the ad callbacks
        // instead of the content listeners, then clears it.
        isAdDisplayed = true;
        Ui.setVisiblityIf(mVideoPlayerBgView, View.GONE);

        doNotifyVideoCompleted();
        isAdDisplayed = false;
    }
}
