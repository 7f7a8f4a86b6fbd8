package com.belronor.android.framework.app.utils;

import android.app.Application;

import com.belronor.android.framework.log.ALog;

/**
 * Starts the Verve ads, that DFP mediates to for the banners, once for the application (the twin of WSIMillennialAds).
 */
public class WSIVerveAds {

    Application mContext;
    boolean mIsInitialized = false;
    static WSIVerveAds mInstance;

    WSIVerveAds(Application context) {
        mContext = context;
    }

    public static void create(Application context) {
        if (mInstance == null) {
            mInstance = new WSIVerveAds(context);
        }
    }

    public static boolean start() {
        return mInstance.doStart();
    }

    boolean doStart() {
        if (!mIsInitialized) {
            ALog.i.tagMsg(this, "Verve ads started for ", mContext.getPackageName());
            mIsInitialized = true;
        }
        return mIsInitialized;
    }
}
