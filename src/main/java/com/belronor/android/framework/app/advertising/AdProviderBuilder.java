package com.belronor.android.framework.app.advertising;

import com.belronor.android.framework.app.settings.advertising.Advertising;

/**
 * Makes the provider of the ad's network for a slot.
 */
public final class AdProviderBuilder {

    private AdProviderBuilder() {
    }

    public static AdViewController.AdProvider build(Advertising ad, AdViewController controller)
            throws AdViewController.IllegalAdConfigException {
        if (ad == null) {
            throw new AdViewController.IllegalAdConfigException("No ad configured");
        }
        switch (ad.getNetwork()) {
            case "admob":
                return new AdMobAdProvider(ad, controller);
            case "dfp_verve":
                return new DFPVerveAdProvider(ad, controller);
            case "millennial":
                return new MillennialAdProvider(ad, controller);
            default:
                throw new AdViewController.IllegalAdConfigException("Unknown ad network " + ad.getNetwork());
        }
    }
}
