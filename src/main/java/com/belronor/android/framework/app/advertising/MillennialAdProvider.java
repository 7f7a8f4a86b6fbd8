/*
 * Adapts Millennial Media inline ads to the AdViewController provider contract. The constructor
 * records the default banner's dp size and starts the SDK, and setAdSize maps the framework size
 * enum onto an SDK size and refreshes those dimensions. doActivate creates an InlineAd inside the
 * controller's ad holder, routes its callbacks to analytics events and to the controller's failure
 * handler, then requests an ad. doDeactivate drops that reference. The request reads mAdSize at
 * activation time, so a size set afterwards applies only from the next activation.
 */
package com.belronor.android.framework.app.advertising;

import com.millennialmedia.InlineAd;
import com.millennialmedia.MMException;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIMillennialAds;
import com.belronor.android.framework.log.ALog;

public class MillennialAdProvider extends AdViewController.AdProvider {
    /**
     * This value is passed to setRefreshInterval before every request.
     */
    private static final int MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS = 0;
    /**
     * Public and mutable; it starts as BANNER, so an unconfigured provider requests a 320x50-class
     * banner.
     */
    public InlineAd.AdSize mAdSize = InlineAd.AdSize.BANNER;

    public MillennialAdProvider(Advertising advertising, AdViewController adViewController) {
        super(advertising, adViewController);
        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;
        WSIMillennialAds.start();
    }

    @Override
    public void setAdSize(WSIAdSize size) {
        // A size with no matching case leaves mAdSize as it was, and the dimensions below are
        // recomputed from that unchanged value.
        switch (size) {
            case w300_h250:
                mAdSize = InlineAd.AdSize.MEDIUM_RECTANGLE;
                break;
            case w728_h90:
                mAdSize = InlineAd.AdSize.LEADERBOARD;
                break;
            case w320_h50://Smaller mobile banner, full width
                mAdSize = InlineAd.AdSize.BANNER;
                break;
            case w320_h100://Larger mobile banner, full width
                mAdSize = InlineAd.AdSize.LARGE_BANNER;
                break;
            case w468_h60:
                mAdSize = InlineAd.AdSize.FULL_BANNER;
                break;
        }
        // These dp values are kept in step with mAdSize, so the base class always sizes the
        // container for the ad actually requested.
        mAdHeightDp = mAdSize.height;
        mAdWidthDp = mAdSize.width;
    }

    private InlineAd mAdView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void doActivate() {
        super.doActivate();

        try {
            // The advertising id serves as the placement id, and the ad renders inside the
            // controller's holder view; an MMException from this call lands in the catch below.
            mAdView = InlineAd.createInstance(mAd.getId(), mController.getAdHolder());

            mAdView.setListener(new InlineAd.InlineListener() {
                @Override
                public void onRequestSucceeded(InlineAd inlineAd) {
                    // Each SDK outcome maps to one analytics event: a successful request is
                    // reported as AD_SERVED.
                    sendEvent(AnalyticEvent.AD_SERVED);
                }

                @Override
                public void onRequestFailed(InlineAd inlineAd, InlineAd.InlineErrorStatus inlineErrorStatus) {
                    ALog.e.tagMsg(this, inlineErrorStatus.toString());

                    // trigger AD_FAILED event
                    sendEvent(AnalyticEvent.AD_FAILED);

                    // The callback arrives from the SDK after the request, so the controller
                    // reference is checked before use.
                    if (mController != null) {
                        mController.onAdDeliveryFailed();
                    }
                }

                @Override
                public void onClicked(InlineAd inlineAd) {
                    sendEvent(AnalyticEvent.AD_OPENED);
                }

                @Override
                public void onResize(InlineAd inlineAd, int width, int height) {}

                @Override
                public void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize) {}

                @Override
                public void onExpanded(InlineAd inlineAd) {}

                @Override
                public void onCollapsed(InlineAd inlineAd) {}

                @Override
                public void onAdLeftApplication(InlineAd inlineAd) {}
            });
        } catch (MMException e) {
            // When creation throws, mAdView is not assigned here, and the null check below skips
            // the request.
            ALog.e.tagMsg(this, "Error creating inline ad", e);
            mController.onAdDeliveryFailed();
        }

        if (mAdView != null) {
            mAdView.setRefreshInterval(MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS);

            // The metadata captures mAdSize as it is at this moment.
            InlineAd.InlineAdMetadata metadata = new InlineAd.InlineAdMetadata().setAdSize(mAdSize);
            mAdView.request(metadata);
        }
    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();

        // Clearing the reference makes the next doActivate build a fresh InlineAd rather than
        // reuse this one.
        mAdView = null;
    }
}
