// Stand-in for the Google IMA SDK's AdsManagerLoadedEvent: hands on the manager of the loaded ad.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager mAdsManager;

    AdsManagerLoadedEvent(AdsManager adsManager) {
        mAdsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return mAdsManager;
    }
}
