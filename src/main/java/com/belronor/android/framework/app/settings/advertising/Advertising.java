package com.belronor.android.framework.app.settings.advertising;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An ad of the app's configuration: the ad network that serves it ("admob", "dfp_verve" or "millennial"),
 * its ad unit id there, and the parameters that all the ads share.
 */
public class Advertising {

    public final SharedParams sharedParams;
    private final String mNetwork;
    private final String mId;

    public Advertising(JSONObject config, SharedParams sharedParams) {
        this.sharedParams = sharedParams;
        mNetwork = config.optString("network");
        mId = config.optString("id");
    }

    public String getNetwork() {
        return mNetwork;
    }

    public String getId() {
        return mId;
    }

    /**
     * What all the ads of the configuration share: the ad parameters sent with each request.
     */
    public static class SharedParams {

        public final Map<String, String> adParams = new HashMap<>();

        public SharedParams(JSONObject adParams) {
            if (adParams != null) {
                for (Iterator<String> keys = adParams.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    this.adParams.put(key, adParams.optString(key));
                }
            }
        }
    }
}
