// Stand-in for the Google IMA SDK's AdsRequest: the ad tag URL and where the ad plays. The stand-in serves
// pre-rolls only, so it needs no content progress.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

    private AdDisplayContainer mAdDisplayContainer;
    private String mAdTagUrl;

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mAdDisplayContainer = container;
    }

    AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
