/*
 * Loads and shows AdMob interstitial ads for the base interstitial provider. The constructor
 * creates the first InterstitialAd. loadAd requests an ad with the ad params and any targeting as
 * AdMob network extras, and doShowAd displays it. doCreateAd replaces the ad object with a freshly
 * configured one.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

/**
 * AdMob ad provider implementation.
 */
class InterstitialAdMobAdProvider extends AbstractInterstitialAdProvider
{
    private InterstitialAd mAdMobInterstitialAd;
    private AbstractInterstitialAdProvider.InterstitialAdListener mAdMobAdListener;

    InterstitialAdMobAdProvider(Context context, String tag, int adId, InterstitialAdProviderType type) {
        super(context, tag, adId, type);
        mAdMobInterstitialAd = createAd();
    }

    @Override
    public void loadAd() {
        final AdRequest.Builder requestBuilder = new AdRequest.Builder();
        //Load custom targeting parameters
        final Bundle extras = new Bundle();
        if (getAdParams() != null) {
            for (Map.Entry<String, String> entry : getAdParams().entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
        }
        // Load extras
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // Targeting is written into the same extras bundle, and only when the manager has some.
        if (getAdTargetingManager().hasAdTargeting()) {
            getAdTargetingManager().addTargeting(this, extras);
        }

        mAdMobInterstitialAd.loadAd(requestBuilder.build());
    }

    @Override
    public boolean isAdExist() {
        // True only once a load has finished, so callers can check before showing.
        return mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded();
    }

    @Override
    protected void doShowAd() {
        mAdMobInterstitialAd.show();
    }

    @Override
    protected void doCreateAd() {
        mAdMobInterstitialAd = createAd();
    }

    private InterstitialAd createAd() {
        /* init interstitial adView */
        mAdMobInterstitialAd = new InterstitialAd(getContext());
        // The ad tag string, not the numeric adId, serves as the AdMob unit id.
        mAdMobInterstitialAd.setAdUnitId(getAdTag());
        // The listener is created once and reused by every new ad object that createAd makes.
        if (mAdMobAdListener == null) {
            mAdMobAdListener = new InterstitialAdListener();
        }
        mAdMobInterstitialAd.setAdListener(mAdMobAdListener);
        return mAdMobInterstitialAd;
    }
}
