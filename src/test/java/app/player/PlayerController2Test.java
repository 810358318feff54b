package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.biliplayer.basic.context.VideoViewParams;
import tv.danmaku.biliplayer.context.base.DanmakuParams;

@RunWith(RobolectricTestRunner.class)
public class PlayerController2Test {

    @Test
    public void theVideoAndItsDanmakuLayerShowInTheContainerAndFollowPlayPauseAndStop() {
        Context context = RuntimeEnvironment.getApplication();
        PlayerController2 player = new PlayerController2(context, new VideoViewParams(), new DanmakuParams(), null, 7);
        List<Integer> events = new ArrayList<>();
        player.addListener((event, data) -> events.add(event));
        FrameLayout container = new FrameLayout(context);

        player.addToContainer(container);
        player.attachDanmakuView(container, false, 0);
        assertTrue(player.containsView(container));
        assertEquals(2, container.getChildCount());
        assertSame("the video under its danmaku", player.getRenderView(), container.getChildAt(0));
        View layer = container.getChildAt(1);
        assertTrue(player.isDanmakuShown());

        player.hideDanmakuLayer();
        assertFalse(player.isDanmakuShown());
        assertEquals(View.GONE, layer.getVisibility());
        player.showDanmakuLayer();
        assertEquals(View.VISIBLE, layer.getVisibility());

        player.resumePlayback();
        player.pausePlayback();
        player.stopPlayback();
        assertEquals("started, paused, stopped", java.util.Arrays.asList(233, 234, 235), events);
        assertEquals("a stopped player drops its danmaku layer", 1, container.getChildCount());
    }
}
