// Stand-in for the Google IMA SDK's AdDisplayContainer: the app's ad player and the view for the ad's UI
// (the stand-in draws no ad UI).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {

    private VideoAdPlayer mPlayer;

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    public void setAdContainer(ViewGroup container) {
    }
}
