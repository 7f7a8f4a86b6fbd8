/*
 * Shows AdMob banner ads inside the controller's ad holder. setAdSize picks the AdMob size and
 * stores its dp dimensions. doActivate builds an AdView with that size and the ad unit id, then
 * starts a load. Its listener attaches the view and reports analytics events as results arrive.
 * validateAdConfig fills mAdRequest with extras and targeting, and doActivate runs it only when
 * targeting exists; otherwise loadAd uses whatever request the field already holds. The host
 * lifecycle calls forward pause, resume and destroy to the live view, and a null mAdMobAdView
 * means no view is active.
 */
package com.belronor.android.framework.app.advertising;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.wxlib.utils.UnitsConvertor;

import java.util.Map;

/**
 * AdMob ad provider implementation.
 */
public class AdMobAdProvider extends AdViewController.AdProvider
{
    private AdView      mAdMobAdView;
    // AdSize selected
    private AdSize mAdSize = AdSize.BANNER;
    /**
     * Built by validateAdConfig and reused by each load in doActivate.
     */
    private AdRequest mAdRequest;

    AdMobAdProvider(@NonNull Advertising ad,
                    @NonNull AdViewController adViewController)
            throws AdViewController.IllegalAdConfigException
    {
        super(ad, adViewController);
    }

    @Override
    public void setAdSize(WSIAdSize adSize)
    {
        // A value without a case leaves the previous mAdSize in place. Example: w468_h60 maps to
        // FULL_BANNER, so the dp fields become 468 by 60.
        switch(adSize) {
            case w320_h50:
                mAdSize = AdSize.BANNER;
                break;
            case w320_h100:
                mAdSize = AdSize.LARGE_BANNER;   //320x100
                break;
            case w300_h250:
                mAdSize = AdSize.MEDIUM_RECTANGLE;   //300x250
                break;
            case w468_h60:
                mAdSize = AdSize.FULL_BANNER;   //468x60
                break;
            case w728_h90:
                mAdSize = AdSize.LEADERBOARD;   //728x90
                break;
        }
        // The inherited dp fields follow the chosen AdMob size, and doActivate converts them to
        // pixels for the layout.
        mAdHeightDp = mAdSize.getHeight();
        mAdWidthDp = mAdSize.getWidth();
    }

    @Override
    protected void doActivate()
    {
        super.doActivate();

        // If we need to validate ad param now, lets do it.
        if (mController.getAdTargetingManager().hasAdTargeting()) {
            validateAdConfig();
        }

        // Create and initialize admob ad.
        mAdMobAdView = new AdView(mController.getHostingActivity());

        mAdMobAdView.setAdSize(mAdSize);
        mAdMobAdView.setAdUnitId(mAd.getId());

        // Width and height come from the dp fields set by setAdSize, for example 320 by 100 dp for
        // LARGE_BANNER, converted to pixels. The params are final so the listener can reuse them
        // when the ad loads.
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UnitsConvertor.convertDipToPx(mAdWidthDp), UnitsConvertor.convertDipToPx(mAdHeightDp));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        mAdMobAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                sendEvent(AnalyticEvent.AD_FAILED);
                mController.onAdDeliveryFailed();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                // The view may already be nulled by deactivation, and after the first load it
                // already has a parent. Adding it again would make ViewGroup.addView throw, so
                // later loads neither re-add it nor send another AD_SERVED.
                if (mAdMobAdView != null && mAdMobAdView.getParent() == null) {
                    if (mController.getAdHolder() != null) {
                        mController.getAdHolder().addView(mAdMobAdView, layoutParams);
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

        mAdMobAdView.loadAd(mAdRequest);
    }

    @Override
    protected void doDeactivate()
    {
        super.doDeactivate();
        // Destroying before dropping the reference releases the AdView; the null then makes the
        // lifecycle callbacks and the load listener skip it.
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }
        mAdMobAdView = null;
    }

    @Override
    public void onPause() {
        // The view is paused before the base class pauses, mirroring onResume, which resumes it
        // only after the base class.
        if (mAdMobAdView != null) {
            mAdMobAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdMobAdView != null) {
            mAdMobAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }

        super.onDestroy();
        mAdMobAdView = null;
    }

    /**
     * Validates the ad configuration and builds the AdMob request
     * with the ad parameters and targeting as network extras.
     */
    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException
    {
        super.validateAdConfig();

        // Specify any additional ad parameters:
        final Bundle extras = new Bundle();
        //Specify the background color of the ad.
        extras.putString("color_bg", "0b1f2c");

        // Shared ad params are copied after the background color, so a param with the key color_bg
        // replaces the default.
        if (mAd.sharedParams.adParams != null) {
            for (Map.Entry<String, String> entry : mAd.sharedParams.adParams.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }

        // Targeting from the manager goes into the same bundle before the request is built, so the
        // request carries params and targeting together.
        mController.getAdTargetingManager().addTargeting(this, extras);
        mAdRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
