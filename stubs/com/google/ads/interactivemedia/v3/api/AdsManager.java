// Stand-in for the Google IMA SDK's AdsManager: plays one loaded ad through the app's VideoAdPlayer and reports its
// events (LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED/RESUMED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED) from
// the player's callbacks, or an AdErrorEvent when the player fails. Events are posted to the main thread.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoAdPlayer mPlayer;
    private final String mMediaUrl;
    private boolean mPlaying;
    private boolean mStarted;
    private boolean mDestroyed;

    private final VideoAdPlayer.VideoAdPlayerCallback mCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!mStarted) {
                mStarted = true;
                report(AdEvent.AdEventType.STARTED);
            }
        }

        @Override
        public void onPause() {
            report(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume() {
            report(AdEvent.AdEventType.RESUMED);
        }

        @Override
        public void onEnded() {
            mPlaying = false;
            report(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            report(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            mPlaying = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                        if (!mDestroyed) {
                            listener.onAdError(new AdErrorEvent());
                        }
                    }
                }
            });
        }

        @Override
        public void onVolumeChanged(int volume) {
        }
    };

    AdsManager(VideoAdPlayer player, String mediaUrl) {
        mPlayer = player;
        mMediaUrl = mediaUrl;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void init() {
        report(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    dispatch(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
                    mPlayer.addCallback(mCallback);
                    mPlaying = true;
                    mPlayer.loadAd(mMediaUrl);
                    mPlayer.playAd();
                }
            }
        });
    }

    /** Stops an ad still playing; no more events follow. */
    public void destroy() {
        mDestroyed = true;
        mPlayer.removeCallback(mCallback);
        if (mPlaying) {
            mPlaying = false;
            mPlayer.stopAd();
        }
    }

    private void report(final AdEvent.AdEventType type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type);
            }
        });
    }

    private void dispatch(AdEvent.AdEventType type) {
        for (AdEvent.AdEventListener listener : mEventListeners) {
            if (!mDestroyed) {
                listener.onAdEvent(new AdEvent(type));
            }
        }
    }
}
