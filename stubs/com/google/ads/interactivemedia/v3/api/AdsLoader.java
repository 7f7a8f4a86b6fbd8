// Stand-in for the Google IMA SDK's AdsLoader: fetches the ad tag (a VAST document) over HTTP on a background thread
// and takes its first MediaFile URL as the ad; it then hands an AdsManager for it to its listeners, or reports an
// AdErrorEvent when the tag can't be had (HTTP error, unreachable, no media in it, bad XML). It serves pre-rolls only.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.NodeList;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {

    public interface AdsLoadedListener {

        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    /** No post-roll follows the content: nothing to do. */
    public void contentComplete() {
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String mediaUrl = fetchMediaUrl(request.getAdTagUrl());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaUrl == null) {
                            for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                                listener.onAdError(new AdErrorEvent());
                            }
                        } else {
                            AdsManager manager = new AdsManager(request.getAdDisplayContainer().getPlayer(), mediaUrl);
                            for (AdsLoadedListener listener : mLoadedListeners) {
                                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static String fetchMediaUrl(String adTagUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                NodeList media = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(connection.getInputStream()).getElementsByTagName("MediaFile");
                String url = media.getLength() > 0 ? media.item(0).getTextContent().trim() : "";
                return url.isEmpty() ? null : url;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
