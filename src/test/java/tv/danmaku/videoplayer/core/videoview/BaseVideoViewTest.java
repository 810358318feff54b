package tv.danmaku.videoplayer.core.videoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.player.IjkMediaPlayerAdapter;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

@RunWith(RobolectricTestRunner.class)
public class BaseVideoViewTest {

    private BaseVideoView openVideo(Context context) {
        BaseVideoView video = new BaseVideoView(null, new IjkMediaPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, 1);
        video.createView(context, 2);
        video.queueItem(new IjkMediaPlayerItem(null, context, Looper.getMainLooper(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        return video;
    }

    @Test
    public void playsPausesAndSeeksThroughTheEngine() {
        BaseVideoView video = openVideo(RuntimeEnvironment.getApplication());
        assertEquals("prepared", 2, video.getDuration());

        video.prepare();
        assertTrue("playing", video.isFullScreen());

        video.setMode(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, video.getHeight());

        video.resume();
        assertFalse(video.isFullScreen());
        assertTrue("paused", video.isFinished());
    }

    @Test
    public void aSeekBeforePrepareIsAppliedOncePrepared() {
        Context context = RuntimeEnvironment.getApplication();
        BaseVideoView video = new BaseVideoView(null, new IjkMediaPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, 1);
        video.createView(context, 2);
        video.queueItem(new IjkMediaPlayerItem(null, context, Looper.getMainLooper(), 0));
        video.setMode(3000);
        assertEquals("not sought while preparing", 0, video.getHeight());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, video.getHeight());
    }

    @Test
    public void aPauseRequestedWhilePreparingHoldsThePlayerOnPrepared() {
        Context context = RuntimeEnvironment.getApplication();
        BaseVideoView video = new BaseVideoView(null, new IjkMediaPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, 1);
        video.createView(context, 2);
        video.queueItem(new IjkMediaPlayerItem(null, context, Looper.getMainLooper(), 0));
        video.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("paused once prepared", 4, video.getDuration());
    }

    @Test
    public void switchesDashQualityThroughThePlayerCommands() {
        Context context = RuntimeEnvironment.getApplication();
        BaseVideoView video = new BaseVideoView(null, new IjkMediaPlayerAdapter(), -1, -1,
                AspectRatio.RATIO_ADJUST_CONTENT, 1);
        final List<Bundle> switched = new ArrayList<>();
        video.setOnInfoListener((mp, what, extra, bundle) -> {
            if (what == 10107) {
                switched.add(bundle);
            }
            return true;
        });
        video.createView(context, 2);
        video.queueItem(new IjkMediaPlayerItem(null, context, Looper.getMainLooper(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        video.prepare();

        video.callOption("SetDashAuto", false, 15, 64);
        video.callOption("SwitchDashQuality", 80);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, switched.size());
        assertEquals(64, switched.get(0).getInt("cur_id"));
        assertEquals(80, switched.get(0).getInt("next_id"));
        Bundle info = video.getConfig("GetDashStreamInfo", (Bundle) null);
        assertEquals(80, info.getInt("cur_video_id"));
    }

    @Test
    public void aQualityCommandWithTheWrongArgumentIsIgnored() {
        BaseVideoView video = openVideo(RuntimeEnvironment.getApplication());
        video.callOption("SetDashAuto", false, 15, 64);
        video.callOption("SwitchDashQuality", "80");
        shadowOf(Looper.getMainLooper()).idle();

        Bundle info = video.getConfig("GetDashStreamInfo", (Bundle) null);
        assertEquals(64, info.getInt("cur_video_id"));
    }
}
