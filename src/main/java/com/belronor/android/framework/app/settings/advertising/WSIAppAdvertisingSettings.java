package com.belronor.android.framework.app.settings.advertising;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's ads: an ad for each page and ad size ("ads": page id -> size, e.g. "320x50" -> ad), the ad parameters
 * they share ("adParams"), and where the video ads come from ("videoAdsURL").
 */
public class WSIAppAdvertisingSettings {

    private final Map<String, Advertising> mAds = new HashMap<>();
    private final String mVideoAdsURL;

    public WSIAppAdvertisingSettings(Context context, JSONObject config) {
        mVideoAdsURL = config.optString("videoAdsURL", null);
        Advertising.SharedParams sharedParams = new Advertising.SharedParams(config.optJSONObject("adParams"));
        JSONObject pages = config.optJSONObject("ads");
        if (pages != null) {
            for (Iterator<String> pageIds = pages.keys(); pageIds.hasNext(); ) {
                String pageId = pageIds.next();
                JSONObject sizes = pages.optJSONObject(pageId);
                for (Iterator<String> sizeIds = sizes.keys(); sizeIds.hasNext(); ) {
                    String size = sizeIds.next();
                    mAds.put(pageId + "/" + size, new Advertising(sizes.optJSONObject(size), sharedParams));
                }
            }
        }
    }

    /** The ad for the page (its DestinationEndPoint string id) and ad size (WSIAdSize.getCfgStr()), or null. */
    public Advertising getAd(String pageStrId, String sizeCfgStr) {
        return mAds.get(pageStrId + "/" + sizeCfgStr);
    }

    public String getVideoAdsURL() {
        return mVideoAdsURL;
    }
}
