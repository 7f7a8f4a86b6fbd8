/*
 * Wraps start-up of the Millennial Media SDK in a process-wide singleton. create must be called
 * before start, because start goes through the static instance. Later create calls are ignored, so
 * the first Application passed in is kept.
 */
package com.belronor.android.framework.app.utils;

import android.app.Application;

import com.millennialmedia.MMException;
import com.millennialmedia.MMSDK;
import com.belronor.android.framework.log.ALog;

public class WSIMillennialAds {

    Application mContext;
    boolean mIsInitialized = false;
    static WSIMillennialAds mInstance;

    WSIMillennialAds(Application context) {
        mContext = context;
    }

    public static void create(Application context) {
    	if (mInstance == null) {
    		mInstance = new WSIMillennialAds(context);
    	}
    }

    public static String getVersion() {
    	return "6.4.0-0220c20";
    }

    /**
     * Calling this before create throws NullPointerException, because mInstance is still null.
     */
    public static boolean start() {
    	return mInstance.doStart();
    }

    /**
     * The SDK is initialized at most once. A failed attempt is logged and leaves the flag false,
     * so the next call tries again and this call returns false.
     */
    boolean doStart() {
        if (!mIsInitialized) {
            try {
                MMSDK.initialize(mContext);
                mIsInitialized = true;
            } catch (MMException e) {
                ALog.e.tagMsg(this, "doStart :: failed to initialize the Millennial SDK", e);
            }
        }
        return mIsInitialized;
    }
}
