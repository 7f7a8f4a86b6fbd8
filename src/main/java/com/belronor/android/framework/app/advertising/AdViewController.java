package com.belronor.android.framework.app.advertising;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A page's ad slot: the holder its ad provider puts the ad view into, the targeting for the requests, and
 * the analytics the provider reports to. A slot whose ad can't be delivered is hidden. Its provider follows the
 * hosting activity's pause, resume and destroy.
 */
public class AdViewController {

    private final ViewGroup mAdHolder;
    private final Navigator mNavigator;
    private final IAnalyticsProvider mAnalyticsProvider;
    private final AdTargetingManager mAdTargetingManager;
    private AdProvider mAdProvider;
    private final Application.ActivityLifecycleCallbacks mActivityLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity == getHostingActivity() && mAdProvider != null) {
                mAdProvider.onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == getHostingActivity() && mAdProvider != null) {
                mAdProvider.onPause();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == getHostingActivity()) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (mAdProvider != null) {
                    mAdProvider.onDestroy();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };

    public AdViewController(ViewGroup adHolder, WSIApp wsiApp, Navigator navigator, IAnalyticsProvider analyticsProvider) {
        mAdHolder = adHolder;
        mNavigator = navigator;
        mAnalyticsProvider = analyticsProvider;
        mAdTargetingManager = new AdTargetingManager(wsiApp);
        getHostingActivity().getApplication().registerActivityLifecycleCallbacks(mActivityLifecycle);
    }

    public Activity getHostingActivity() {
        Context context = mAdHolder.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    public ViewGroup getAdHolder() {
        return mAdHolder;
    }

    public AdTargetingManager getAdTargetingManager() {
        return mAdTargetingManager;
    }

    public void onAdDeliveryFailed() {
        mAdHolder.setVisibility(View.GONE);
    }

    /**
     * Shows an ad of the configuration in the controller's slot.
     */
    public static abstract class AdProvider {

        /** The ad sizes a page asks for, in dp; the config string keys the page's ad of that size. */
        public enum WSIAdSize {
            w320_h50("320x50"),
            w320_h100("320x100"),
            w300_h250("300x250"),
            w468_h60("468x60"),
            w728_h90("728x90");

            private final String mCfgStr;

            WSIAdSize(String cfgStr) {
                mCfgStr = cfgStr;
            }

            public String getCfgStr() {
                return mCfgStr;
            }
        }

        protected final Advertising mAd;
        protected final AdViewController mController;
        protected int mAdWidthDp;
        protected int mAdHeightDp;

        public AdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
            mAd = ad;
            mController = controller;
            validateAdConfig();
            controller.mAdProvider = this;
        }

        public abstract void setAdSize(WSIAdSize adSize);

        /** Replaces the slot's ad with a newly requested one. */
        public void refresh() {
            doDeactivate();
            doActivate();
        }

        protected void doActivate() {
        }

        protected void doDeactivate() {
            if (mController.getAdHolder() != null) {
                mController.getAdHolder().removeAllViews();
            }
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onDestroy() {
        }

        protected void validateAdConfig() throws IllegalAdConfigException {
            if (TextUtils.isEmpty(mAd.getId())) {
                throw new IllegalAdConfigException("No ad id for the " + mAd.getNetwork() + " ad");
            }
        }

        /** Reports the event with the page shown and the ad's id. */
        protected void sendEvent(AnalyticEvent event) {
            mController.mAnalyticsProvider.onEvent(event, mController.mNavigator.getCurrentDestination().getStrID(),
                    mAd.getId());
        }
    }

    public static class IllegalAdConfigException extends RuntimeException {
        public IllegalAdConfigException(String message) {
            super(message);
        }
    }
}
