package com.belronor.android.weather.ui.videoplayer.torolib;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Makes the builder that hands a media to the player's back-end, android.media.MediaPlayer, which finds the
 * media's type (progressive, HLS) by itself.
 */
public class RendererBuilderFactory {

    /**
     * @param unused the callers pass true; MediaPlayer has no choice it could select
     */
    public static ExoMediaPlayer.RendererBuilder createRendererBuilder(final Context context, final Media media,
            boolean unused) {
        return new ExoMediaPlayer.RendererBuilder() {
            @Override
            public void buildRenderers(MediaPlayer player) throws IOException {
                player.setDataSource(context, media.getMediaUri());
            }
        };
    }
}
