package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.AppTestSupport.idle;
import static com.belronor.android.weather.ui.AppTestSupport.idleFor;
import static com.belronor.android.weather.ui.AppTestSupport.startMasterActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerTextureView;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;
import com.belronor.android.weather.ui.videoplayer.torolib.ExoMediaPlayer;
import com.belronor.android.weather.ui.videoplayer.torolib.Media;
import com.belronor.android.weather.ui.videoplayer.torolib.RendererBuilderFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest {

    private MasterActivity mActivity;
    private WSIVideoPlayerWithAdPlayback mPlayer;
    private WSIVideoPlayerTextureView mVideo;
    private ShadowMediaPlayer mLastMediaPlayer;
    private String mContent;
    private String mOther;
    private String mAd;

    @Before
    public void setUp() throws Exception {
        mActivity = startMasterActivity().get();
        // as the inflater makes it in the map page's layout
        mPlayer = new WSIVideoPlayerWithAdPlayback(mActivity, Robolectric.buildAttributeSet().build()) {
            {
                onFinishInflate();
            }
        };
        ((ViewGroup) mActivity.findViewById(R.id.root_content)).addView(mPlayer);
        mVideo = mPlayer.getVideoPlayerView();
        mVideo.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        mContent = StandInServer.url() + "/media/news.mp4";
        mOther = StandInServer.url() + "/media/storm.mp4";
        mAd = StandInServer.url() + "/videoads/media/preroll.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContent), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mOther), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mAd), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mLastMediaPlayer = shadow);
    }

    @Test
    public void contentPlaysFromItsUrlPausesAndSeeksAtTheVolumeSet() {
        mPlayer.setVideoPlayerVolume(0.5f);
        new VideoPlayerController(mPlayer, "", mContent, "News", "n1", true);
        idle();
        assertPlaying(mContent);
        assertEquals(0.5f, mLastMediaPlayer.getLeftVolume(), 0f);
        assertTrue(mVideo.canPause());

        idleFor(2000);
        mPlayer.getVideoController().show();
        mPlayer.findViewById(R.id.video_controller_play).performClick();
        long pausedAt = mVideo.getCurrentPosition();
        idleFor(1000);
        assertFalse(mVideo.isPlaying());
        assertEquals(pausedAt, mVideo.getCurrentPosition());
        assertTrue(pausedAt >= 2000);

        SeekBar seekBar = mPlayer.findViewById(R.id.video_controller_seek_bar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600, true);
        idle();
        assertEquals(6000, mVideo.getCurrentPosition());
        mPlayer.findViewById(R.id.video_controller_play).performClick();
        idleFor(1000);
        assertPlaying(mContent);
        assertTrue(mVideo.getCurrentPosition() >= 7000);
    }

    @Test
    public void preRollPlaysFirstThenTheContent() {
        List<String> adEvents = recordAdEvents();
        new VideoPlayerController(mPlayer, StandInServer.url() + "/videoads/vast.xml", mContent, "News", "n1", true);
        waitUntil(() -> mVideo.isPlaying());
        assertPlaying(mAd);
        assertEquals("[play]", adEvents.toString());

        idleFor(5000);
        assertPlaying(mContent);
        assertEquals("[play, ended]", adEvents.toString());
    }

    @Test
    public void adErrorGoesStraightToTheContent() {
        List<String> adEvents = recordAdEvents();
        new VideoPlayerController(mPlayer, StandInServer.url() + "/videoads/none.xml", mContent, "News", "n1", true);
        waitUntil(() -> mVideo.isPlaying());
        assertPlaying(mContent);
        assertTrue(adEvents.isEmpty());
    }

    @Test
    public void adThatCannotBePlayedIsGivenUpOnce() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(mAd), new IOException("unreadable"));
        List<String> adEvents = recordAdEvents();
        // as the map page asks for its video ad: no content
        new VideoPlayerController(mPlayer, StandInServer.url() + "/videoads/vast.xml", "", null, null, true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 300 && !adEvents.contains("error"); i++) {
            Thread.sleep(10);
            looper.runOneTask();
        }
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(adEvents.contains("error"));
        assertTrue(looper.isIdle());
    }

    @Test
    public void endedVideoPlaysAgainAfterASeekBack() {
        Uri uri = Uri.parse(mContent);
        ExoMediaPlayer player = new ExoMediaPlayer(
                RendererBuilderFactory.createRendererBuilder(mActivity, new Media(uri, null), true), uri);
        player.prepare();
        player.setPlayWhenReady(true);
        idleFor(11000);
        assertFalse(player.isPlaying());
        player.seekTo(2000);
        player.setPlayWhenReady(true);
        idleFor(1000);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 3000);
    }

    @Test
    public void contentCompletionReachesTheListenersAndReportsAllPlayed() {
        List<String> completed = new ArrayList<>();
        mPlayer.registerOnContentCompleteListener(() -> completed.add("news"));
        new VideoPlayerController(mPlayer, "", mContent, "News", "n1", true);
        idleFor(9000);
        assertTrue(completed.isEmpty());
        ShadowLog.clear();
        idleFor(1000);
        assertEquals("[news]", completed.toString());
        assertEquals("[video n1|" + mContent + " News 100%]", analytics());
    }

    @Test
    public void percentPlayedIsReportedWhenTheVideoChangesOrThePlayerLeaves() {
        VideoPlayerController controller = new VideoPlayerController(mPlayer, "", mContent, "News", "n1", true);
        idleFor(4000);
        ShadowLog.clear();
        controller.setVideoSource(mOther, "Storm", "s1");
        assertEquals("[video n1|" + mContent + " News 40%]", analytics());
        controller.startVideo();
        idleFor(3000);
        ShadowLog.clear();
        ((ViewGroup) mPlayer.getParent()).removeView(mPlayer);
        assertEquals("[video s1|" + mOther + " Storm 30%]", analytics());
        assertFalse(mVideo.isPlaying());
    }

    private void assertPlaying(String url) {
        assertTrue(mVideo.isPlaying());
        assertEquals(Uri.parse(url), mVideo.getMediaPlayer().getVideoUri());
    }

    private List<String> recordAdEvents() {
        final List<String> events = new ArrayList<>();
        mPlayer.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override public void onPlay() { events.add("play"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onEnded() { events.add("ended"); }
            @Override public void onError() { events.add("error"); }
            @Override public void onVolumeChanged(int volume) { }
        });
        return events;
    }

    private static String analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages.toString();
    }

    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
