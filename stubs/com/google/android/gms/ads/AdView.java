// Stand-in for Google Play services' AdMob banner view (not served by the registry); see BaseAdView for how it answers.
// An AdMob ad unit id reads "ca-app-pub-" + 16 digits + "/" + 10 digits.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest request) {
        load(mAdSize);
    }

    @Override
    protected boolean isAdUnitId(String adUnitId) {
        return adUnitId.matches("ca-app-pub-\\d{16}/\\d{10}");
    }
}
