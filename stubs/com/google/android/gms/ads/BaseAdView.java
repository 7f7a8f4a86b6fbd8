// Stand-in for the part Google Play services' banner views (AdView, PublisherAdView) share; not served by the registry.
// There is no ad network here. A load is answered on the main thread through the AdListener: when the ad unit id is
// not in the network's form (see each view), it fails with ERROR_CODE_INVALID_REQUEST (1), as the network answers
// such a request; otherwise the ad is served and the view shows a plain "Ad" label. A paused view answers once it is
// resumed; a destroyed one drops its ad and answers no more.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAnswer = new Runnable() {
        @Override
        public void run() {
            answer();
        }
    };
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mPaused;
    private boolean mDestroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** Whether the ad unit id has the form of the network's ad units. */
    protected abstract boolean isAdUnitId(String adUnitId);

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    protected void load(Object adSize) {
        if (mAdUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        if (!mDestroyed) {
            mLoading = true;
            mHandler.post(mAnswer);
        }
    }

    private void answer() {
        if (!mLoading || mPaused || mDestroyed) {
            return;
        }
        mLoading = false;
        if (!isAdUnitId(mAdUnitId)) {
            mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            return;
        }
        removeAllViews();
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdListener.onAdLoaded();
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
        mHandler.post(mAnswer);
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
