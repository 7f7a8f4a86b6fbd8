// Stand-in for Google Play services' DFP (Doubleclick for Publishers) banner view (not served by the registry); see
// BaseAdView for how it answers. A DFP ad unit id is a path: "/" + the network code (digits) + "/" + the ad unit code.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {
    private AdSize[] mAdSizes;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    public void loadAd(PublisherAdRequest request) {
        load(mAdSizes);
    }

    @Override
    protected boolean isAdUnitId(String adUnitId) {
        return adUnitId.matches("/\\d+/[^/].*");
    }
}
