/*
 * Shows Verve ads served through a Google Publisher (DFP) custom event banner in the controller's
 * ad holder. The constructor sets a default 320x50 size and calls WSIVerveAds.start, and setAdSize
 * can then map a size to one of three DFP sizes. doActivate creates a PublisherAdView and prepares
 * centered layout params from the size. It also attaches a listener that logs load timing and
 * reports analytics, then loads a request from buildRequest. Deactivation and onDestroy destroy
 * the view and clear the field, and the pause and resume callbacks only reach a live view.
 */
package com.belronor.android.framework.app.advertising;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.garrotor.advert.Category;
import com.garrotor.advert.mediation.DFPExtras;
import com.garrotor.advert.mediation.VWDFPCustomEventBanner_Android;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.utils.WSIVerveAds;
import com.belronor.android.framework.log.ALog;
import com.belronor.wxlib.utils.UnitsConvertor;

/**
 * Verve ad provider implementation.
 */
public class DFPVerveAdProvider extends AdViewController.AdProvider
{
    /**
     * Key looked up in the shared ad params to find the Verve partner keyword.
     */
    private static final String VERVE_PARTNER_KEYWORD = "vervePartnerKeyword";
    /**
     * Has no initializer; the constructor's setAdSize call fills it, so doActivate and the
     * listener logs never see it null.
     */
    private AdSize  mAdSize;
    private PublisherAdView mAdView;

    DFPVerveAdProvider(@NonNull Advertising ad,
                       @NonNull AdViewController adViewController)
            throws AdViewController.IllegalAdConfigException
    {
        super(ad, adViewController);

        // initialize default ad size
        setAdSize(WSIAdSize.w320_h50);

        WSIVerveAds.start();
    }

    @Override
    public void setAdSize(WSIAdSize adSize)
    {
        // Sizes without an exact DFP match are mapped to a larger one: w320_h100 becomes
        // MEDIUM_RECTANGLE, so the dp fields become 300 by 250, and w468_h60 becomes LEADERBOARD
        // at 728 by 90.
        switch(adSize) {
            case w320_h50:
                mAdSize = AdSize.BANNER;
                break;
            case w320_h100:
            case w300_h250:
                mAdSize = AdSize.MEDIUM_RECTANGLE;   //300x250
                break;
            case w468_h60:
            case w728_h90:
                mAdSize = AdSize.LEADERBOARD;   //728x90
                break;
        }
        mAdHeightDp = mAdSize.getHeight();
        mAdWidthDp = mAdSize.getWidth();
    }

    @Override
    protected void doActivate()
    {
        super.doActivate();

        // Create and initialize Verve (DFP) ad.
        mAdView = new PublisherAdView(mController.getHostingActivity());
        mAdView.setAdUnitId(mAd.getId());
        mAdView.setAdSizes(mAdSize);

        // Layout params used when the loaded ad is added to the holder.
        int height = UnitsConvertor.convertDipToPx(mAdHeightDp);
        int width = UnitsConvertor.convertDipToPx(mAdWidthDp);
        final FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
                width, height);
        adLayoutParams.gravity = Gravity.CENTER;

        // Captured once per activation so both callbacks can log how many milliseconds the load
        // took.
        final long startMilli = System.currentTimeMillis();
        mAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                // Logs the error code, unit id, size and elapsed time before reporting the failure
                // to the controller.
                ALog.e.tagMsg(this, "DFPVerve failed=", Integer.valueOf(errorCode),
                          " Ad=", mAd.getId(), " size=", mAdSize,
                          " milli=", Long.valueOf(System.currentTimeMillis() - startMilli));
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                ALog.i.tagMsg(this, "DFPVerve loaded Ad=", mAd.getId(),
                              " size=", mAdSize, " milli=", Long.valueOf(System.currentTimeMillis() - startMilli));
                // The null check covers a callback after deactivation. The parent check keeps a
                // refreshed ad from being added twice, which ViewGroup.addView would reject, so
                // AD_SERVED is sent only on first attachment.
                if (mAdView != null && mAdView.getParent() == null) {
                    if (mController.getAdHolder() != null) {
                        mController.getAdHolder().addView(mAdView, adLayoutParams);
                        sendEvent(AnalyticEvent.AD_SERVED);
                    }
                }
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
                sendEvent(AnalyticEvent.AD_OPENED);
            }
        });

        // Request an ad.
        mAdView.loadAd(buildRequest());
    }

    @Override
    protected void doDeactivate()
    {
        super.doDeactivate();
        // Destroy, then clear the field so later lifecycle calls and listener callbacks find no
        // view.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = null;
    }

    @Override
    public void onDestroy()
    {
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
        mAdView = null;
    }

    @Override
    public void onPause()
    {
        // The view is paused before the base class and resumed after it.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Builds a fresh request on every activation, so changes to the shared params apply to the
     * next load.
     */
    private PublisherAdRequest buildRequest()
    {
        DFPExtras extras = new DFPExtras();
        // Add partner keyword from the shared ad params if it exists
        if (mAd.sharedParams != null && mAd.sharedParams.adParams != null) {

            String keyword = mAd.sharedParams.adParams.get(VERVE_PARTNER_KEYWORD);
            // TextUtils.isEmpty also rejects a missing key, so an absent or empty keyword leaves
            // the extras without one.
            if (!TextUtils.isEmpty(keyword)) {
                extras.setPartnerKeyword(keyword);
                ALog.i.tagMsg(this, "DFPVerve PartnerKeyword=", keyword);
            }
        }
        // The category is always WEATHER, and the extras go to the custom event banner class as a
        // bundle rather than as network extras.
        extras.setCategory(Category.WEATHER);
        return new PublisherAdRequest.Builder().addCustomEventExtrasBundle(VWDFPCustomEventBanner_Android.class, extras.toBundle()).build();
    }
}
