// Stand-in for the Google IMA SDK's AdEvent: a step of the ad's life.
package com.google.ads.interactivemedia.v3.api;

import java.util.Collections;
import java.util.Map;

public class AdEvent {

    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED, RESUMED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED,
        SKIPPED, LOG
    }

    public interface AdEventListener {

        void onAdEvent(AdEvent event);
    }

    private final AdEventType mType;

    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }

    public Map<String, String> getAdData() {
        return Collections.emptyMap();
    }
}
