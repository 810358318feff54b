package com.bilibili.norraria.blps.playerwrapper.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.player.IjkPlayerAdapter;
import app.player.PlayerCodecSelector;
import app.player.PlayerState2;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The codec choice asks for auto play (mAutoPlay); the engine factory reads it from the params'
 * bundle as "start-on-prepared": the engine then starts itself once prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewParamsAutoPlayTest {

    @Before
    public void setUp() {
        // the engine factory reads the app key
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
    }

    @After
    public void tearDown() {
        BiliConfig.setProvider(null);
    }

    private static boolean playsOncePrepared(int sourceType) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VideoViewParams params = new VideoViewParams();
        params.mSourceType = sourceType;
        PlayIndex index = new PlayIndex("live", "flv");
        Segment segment = new Segment();
        segment.url = "http://live.invalid/1001.flv";
        index.segments.add(segment);
        params.mMediaResource = new MediaResource(index);
        new PlayerCodecSelector().resolveConfig(params);

        IMediaPlayer player = new IjkPlayerAdapter().createPlayer(context, new PlayerState2(), params);
        player.setDataSource(segment.url);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return player.isPlaying();
    }

    @Test
    public void autoPlayStartsTheEngineOncePreparedAndOtherwiseWaits() throws Exception {
        assertTrue(playsOncePrepared(0));
        assertFalse(playsOncePrepared(1));
    }
}
