package com.belronor.android.weather.ui.videoplayer.torolib;

import android.net.Uri;

/**
 * A media source: its Uri and the extension that names its type when the Uri shows none.
 */
public class Media {

    private final Uri mMediaUri;
    private final String mDefaultExtension;

    public Media(Uri mediaUri, String defaultExtension) {
        mMediaUri = mediaUri;
        mDefaultExtension = defaultExtension;
    }

    public Uri getMediaUri() {
        return mMediaUri;
    }

    public String getDefaultExtension() {
        return mDefaultExtension;
    }
}
