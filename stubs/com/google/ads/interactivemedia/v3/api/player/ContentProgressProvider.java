// Stand-in for the Google IMA SDK's ContentProgressProvider: the content video's progress, for ads inside it.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {

    VideoProgressUpdate getContentProgress();
}
