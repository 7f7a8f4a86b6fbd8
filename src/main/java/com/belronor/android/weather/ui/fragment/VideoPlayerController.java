/*
 * Pairs an IMA ad flow with a content video player, playing ads first when an ad tag URL is
 * present. The constructor registers itself with the player and a new AdsLoader, sets the content
 * source, and then either requests ads or starts content. An ad request goes to the loader, which
 * calls onAdsManagerLoaded. That callback initialises the manager, whose LOADED event starts it,
 * and later events pause or resume content. Completion, skip, a logged adLoadError or any ad error
 * restores the content path and resumes it. mActiveRequest, isAdPlaying and isAdRequestNeeded are
 * shared across these callbacks to block duplicate requests and choose between ads and content.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.weather.ui.videoplayer.OnContentCompleteListener;
import com.belronor.android.weather.ui.videoplayer.VideoStartDelegate;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;

class VideoPlayerController implements AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener,
        OnContentCompleteListener,
        VideoStartDelegate{

    /**
     * Kept so the content path can be restored on the player after ads finish or fail.
     */
    private String mVideoUrl;
    private String mAdUrl;
    /**
     * Stays null until setDefaultExtension is chained after construction.
     */
    private String mDefaultExtension;

    private ImaSdkFactory sdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdDisplayContainer mAdDisplayContainer;
    /**
     * Non-null while a request is outstanding and no ad event has arrived yet; requestAds refuses
     * to run while it is set.
     */
    private AdsRequest mActiveRequest;

    private WSIVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    private boolean isAdPlaying;
    /**
     * True only when an ad URL exists and ads have not yet been requested for the current start.
     */
    private boolean isAdRequestNeeded;

    VideoPlayerController(WSIVideoPlayerWithAdPlayback videoPlayerWithAdPlayback,
                                 String adURL,
                                 String videoPath,
                                 String videoTitle,
                                 String videoGuid,
                                 boolean startPlaying) {

        sdkFactory = ImaSdkFactory.getInstance();
        // An empty or null ad URL means content plays directly without contacting the ad SDK.
        isAdRequestNeeded = !TextUtils.isEmpty(adURL);

        mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
        mVideoPlayerWithAdPlayback.registerOnContentCompleteListener(VideoPlayerController.this);
        mVideoPlayerWithAdPlayback.setStartVideoCallback(this);

        mVideoUrl = videoPath;
        mAdUrl = adURL;
        isAdPlaying = false;

        // Runs before the loader exists; with ads needed it only stops the player, leaving the
        // content path to be set once ads end.
        setVideoSource(videoPath, videoTitle, videoGuid);
        initAdsLoader(videoPlayerWithAdPlayback.getContext());

        // When startPlaying is false, playback waits until the player calls startVideo through the
        // registered delegate.
        if (startPlaying) {
            if (isAdRequestNeeded && !TextUtils.isEmpty(adURL)) {
                requestAds();
            } else {
                mVideoPlayerWithAdPlayback.startVideo();
            }
        }
    }

    WSIVideoPlayerWithAdPlayback getVideoPlayerWithAdPlayback() {
        return mVideoPlayerWithAdPlayback;
    }

    AdsManager getAdsManager() {
        return mAdsManager;
    }

    public void setAdRequestNeeded(boolean adRequestNeeded) {
        // An empty mAdUrl forces false whatever is passed, e.g. setAdRequestNeeded(true) with
        // adURL "" still leaves content-only playback.
        isAdRequestNeeded = (TextUtils.isEmpty(mAdUrl)) ? (false) : (adRequestNeeded);
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    void setVideoSource(String videoPath, String videoTitle, String videoGuid)
    {
        mVideoUrl = videoPath;
        // The content path is withheld while ads are pending, because the same player surface
        // shows the ad first.
        if (isAdRequestNeeded)
        {
            mVideoPlayerWithAdPlayback.getVideoPlayerView().stop();

        }else{
            mVideoPlayerWithAdPlayback.setContentVideoPath(
                    videoPath,
                    videoTitle,
                    videoGuid,
                    mDefaultExtension);
        }
    }

    VideoPlayerController setDefaultExtension(String defaultExtension) {
        mDefaultExtension = defaultExtension;
        return this;
    }

    private void requestAds() {
        // Skips the request if one is still awaiting its first ad event or an ad is already
        // playing, and only logs a warning.
        if (mActiveRequest == null && !isAdPlaying) {
            // Tells the loader the previous content is finished before building a fresh request.
            mAdsLoader.contentComplete();

            mAdDisplayContainer = sdkFactory.createAdDisplayContainer();
            // The wrapper acts as the ad player, and its ad UI container hosts the SDK's ad
            // controls.
            mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback);
            mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

            mActiveRequest = sdkFactory.createAdsRequest();
            mActiveRequest.setAdDisplayContainer(mAdDisplayContainer);
            // Gives the SDK the content playback position, which it uses to time ads against the
            // content.
            mActiveRequest.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());
            mActiveRequest.setAdTagUrl(mAdUrl);

            mAdsLoader.requestAds(mActiveRequest);
            // Cleared so a later startVideo plays content directly instead of asking for ads
            // again.
            isAdRequestNeeded = false;

        }else{
            ALog.w.tagMsg(this, "requestAds :: redundant request called");
        }
    }

    @Override
    public boolean startVideo() {
        boolean adRequested = false;
        mVideoPlayerWithAdPlayback.setVisibilityForProgressView(View.VISIBLE);
        if (isAdRequestNeeded) {
            requestAds();
            // The request is asynchronous, so this reports isAdPlaying as it stands right after
            // sending, not the outcome of this request.
            adRequested = isAdPlaying;
        } else {
            mVideoPlayerWithAdPlayback.startVideo();
        }
        return adRequested;
    }

    /***************************************************************************
     * AdErrorEvent.AdErrorListener realization
     **************************************************************************/
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Registered on both the loader and the manager, so this handles load failures and
        // playback failures alike.
        mActiveRequest = null;
        isAdPlaying = false;
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }

        mVideoPlayerWithAdPlayback.onAdError();
        // The content path was withheld while ads were pending, so it is set here before content
        // resumes.
        mVideoPlayerWithAdPlayback.setVideoPlayerPath(mVideoUrl, mDefaultExtension);
        mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
    }

    /***************************************************************************
     * OnContentCompleteListener realization
     **************************************************************************/
    @Override
    public void onContentComplete() {
        // Lets the loader know content has ended, for instance so it can schedule ads that follow
        // content.
        mAdsLoader.contentComplete();
    }

    /***************************************************************************
     * AdsLoadedListener realization
     **************************************************************************/
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Listeners must be attached before init so events from initialisation are not missed.
        mAdsManager.addAdErrorListener(VideoPlayerController.this);
        mAdsManager.addAdEventListener(VideoPlayerController.this);
        mAdsManager.init();
    }

    /***************************************************************************
     * AdEventListener realization
     **************************************************************************/
    @Override
    public void onAdEvent(AdEvent adEvent) {
        // Any ad event clears the pending request, so a new request is no longer blocked by it.
        mActiveRequest = null;

        AdEvent.AdEventType adEventType = adEvent.getType();
        switch (adEventType) {
            case LOADED:
                if (mAdsManager != null) {
                    // Starting playback waits for LOADED, which follows the init call in
                    // onAdsManagerLoaded.
                    mAdsManager.start();
                }
                break;
            case STARTED:
                isAdPlaying = true;
                break;
            case CONTENT_PAUSE_REQUESTED:
                if (mVideoPlayerWithAdPlayback != null) {
                    mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
                }
                break;
            case CONTENT_RESUME_REQUESTED:
                mActiveRequest = null;
                isAdPlaying = false;
                mVideoPlayerWithAdPlayback.setVideoPlayerPath(mVideoUrl, mDefaultExtension);
                mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                break;
            case PAUSED:
                isAdPlaying = false;
                break;
            case RESUMED:
                isAdPlaying = true;
                break;
            // A failed ad load is reported here as a LOG event whose data has type "adLoadError",
            // so content is resumed the same way as after completion.
            case LOG: // when adLoadError event will be caught by this case
                ALog.d.tagMsg(VideoPlayerController.this, "onAdEvent :: LOG "
                        + adEvent.getAdData());
                if ("adLoadError".equals(adEvent.getAdData().get("type"))) {
                    completeAdsPlaying();
                }
                break;
            case ALL_ADS_COMPLETED:
                completeAdsPlaying();
                break;
            case SKIPPED:
                mVideoPlayerWithAdPlayback.onAdSkipped();
                completeAdsPlaying();
                break;
            default:
                ALog.d.tagMsg(this, "onAdEvent :: unknown state [", adEvent.getType(), "]");
                break;
        }
    }

    /**
     * Does work only while a manager exists, so a second completion signal after SKIPPED or
     * ALL_ADS_COMPLETED does nothing.
     */
    private void completeAdsPlaying() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;

            isAdPlaying = false;
            mVideoPlayerWithAdPlayback.setVideoPlayerPath(mVideoUrl, mDefaultExtension);
            mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        }
    }

    /***************************************************************************
     * Privates
     **************************************************************************/
    private void initAdsLoader(Context context) {
        // Called once from the constructor; every later ad request reuses this loader and its
        // listeners.
        mAdsLoader = sdkFactory.createAdsLoader(context);
        mAdsLoader.addAdErrorListener(VideoPlayerController.this);
        mAdsLoader.addAdsLoadedListener(VideoPlayerController.this);
    }

}
