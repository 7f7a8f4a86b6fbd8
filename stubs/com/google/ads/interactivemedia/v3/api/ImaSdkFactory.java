// Stand-in for the Google IMA SDK's ImaSdkFactory: makes the SDK's loader, request and display container.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }
}
