package com.belronor.android.framework.app.settings;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the app's shares carry: the signature text, and whether the Facebook SDK is set up (it is not part of this app).
 */
public class WSIAppSocialNetworkSettings {

    private final String mSocialActivitySignature;
    private final boolean mFacebookInitialized;

    public WSIAppSocialNetworkSettings(Context context, JSONObject config) {
        mSocialActivitySignature = config.optString("signature");
        mFacebookInitialized = config.optBoolean("facebookInitialized", false);
    }

    public String getSocialActivitySignature() {
        return mSocialActivitySignature;
    }

    public boolean isFacebookInitialized() {
        return mFacebookInitialized;
    }
}
