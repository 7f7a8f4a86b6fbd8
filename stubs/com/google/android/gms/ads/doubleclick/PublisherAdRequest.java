// Stand-in for Google Play services' DFP PublisherAdRequest (not served by the registry): the extras for each custom
// event (a network DFP mediates to) that a request carries.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class PublisherAdRequest {
    private final Map<Class<?>, Bundle> mCustomEventExtras;

    private PublisherAdRequest(Map<Class<?>, Bundle> customEventExtras) {
        mCustomEventExtras = customEventExtras;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mCustomEventExtras = new HashMap<>();

        public Builder addCustomEventExtrasBundle(Class<?> customEventClass, Bundle customEventExtras) {
            mCustomEventExtras.put(customEventClass, customEventExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mCustomEventExtras);
        }
    }
}
