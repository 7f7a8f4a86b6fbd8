// Stand-in for the Millennial Media SDK's InlineAd (not served by the registry). There is no ad network here: a request
// is answered on the main thread through the InlineListener. It fails when the placement id is not a Millennial
// placement id (digits only); otherwise a plain "Ad" view of the asked size (dp) goes into the ad's container.
// The stand-in serves one ad per request: it does not refresh.
package com.millennialmedia;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public final class InlineAd {
    private final String mPlacementId;
    private final ViewGroup mContainer;
    private InlineListener mListener;

    private InlineAd(String placementId, ViewGroup container) {
        mPlacementId = placementId;
        mContainer = container;
    }

    public static InlineAd createInstance(String placementId, ViewGroup container) throws MMException {
        if (!MMSDK.sInitialized) {
            throw new MMException("The SDK must be initialized before an InlineAd is created");
        }
        if (container == null) {
            throw new MMException("An InlineAd needs a container");
        }
        return new InlineAd(placementId, container);
    }

    public void setListener(InlineListener listener) {
        mListener = listener;
    }

    public void setRefreshInterval(int refreshIntervalMillis) {
    }

    public void request(final InlineAdMetadata metadata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlacementId == null || !mPlacementId.matches("\\d+")) {
                    mListener.onRequestFailed(InlineAd.this, new InlineErrorStatus("No ad for placement " + mPlacementId));
                    return;
                }
                float density = mContainer.getResources().getDisplayMetrics().density;
                TextView ad = new TextView(mContainer.getContext());
                ad.setText("Ad");
                mContainer.addView(ad, new ViewGroup.LayoutParams(Math.round(metadata.mAdSize.width * density),
                        Math.round(metadata.mAdSize.height * density)));
                mListener.onRequestSucceeded(InlineAd.this);
            }
        });
    }

    public static final class AdSize {
        public static final AdSize BANNER = new AdSize(320, 50);
        public static final AdSize LARGE_BANNER = new AdSize(320, 100);
        public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
        public static final AdSize FULL_BANNER = new AdSize(468, 60);
        public static final AdSize LEADERBOARD = new AdSize(728, 90);

        public final int width;
        public final int height;

        private AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final class InlineAdMetadata {
        private AdSize mAdSize = AdSize.BANNER;

        public InlineAdMetadata setAdSize(AdSize adSize) {
            mAdSize = adSize;
            return this;
        }
    }

    public static final class InlineErrorStatus {
        private final String mDescription;

        InlineErrorStatus(String description) {
            mDescription = description;
        }

        @Override
        public String toString() {
            return "InlineErrorStatus: " + mDescription;
        }
    }

    public interface InlineListener {
        void onRequestSucceeded(InlineAd inlineAd);

        void onRequestFailed(InlineAd inlineAd, InlineErrorStatus errorStatus);

        void onClicked(InlineAd inlineAd);

        void onResize(InlineAd inlineAd, int width, int height);

        void onResized(InlineAd inlineAd, int width, int height, boolean toOriginalSize);

        void onExpanded(InlineAd inlineAd);

        void onCollapsed(InlineAd inlineAd);

        void onAdLeftApplication(InlineAd inlineAd);
    }
}
