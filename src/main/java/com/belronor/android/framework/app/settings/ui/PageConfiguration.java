package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

import org.json.JSONObject;

/**
 * One page of the app: its screen, menu title, ad position (2: banner at the bottom) and video ad
 * (0: none, 1: muted, else with sound).
 */
public class PageConfiguration {

    private final DestinationEndPoint mDestinationEndPoint;
    private final String mTitle;
    private final int mAdPosition;
    private final int mVideoAd;

    PageConfiguration(JSONObject page) {
        mDestinationEndPoint = DestinationEndPoint.fromStrID(page.optString("page"));
        mTitle = page.optString("title");
        mAdPosition = page.optInt("adPosition");
        mVideoAd = page.optInt("videoAd");
    }

    public DestinationEndPoint getDestinationEndPoint() {
        return mDestinationEndPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getAdPosition() {
        return mAdPosition;
    }

    public int getVideoAd() {
        return mVideoAd;
    }
}
