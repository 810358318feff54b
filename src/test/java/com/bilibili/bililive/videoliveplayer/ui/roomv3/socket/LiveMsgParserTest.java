package com.bilibili.bililive.videoliveplayer.ui.roomv3.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bilibili.base.BiliContext;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.player.ZlibUtils;

/** A room's danmaku as the interaction list shows it. */
@RunWith(RobolectricTestRunner.class)
public class LiveMsgParserTest {

    @Before
    public void setUp() {
        BiliContext.attach(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aDanmuOfOnlySpacesShowsItsSender() throws Exception {
        JSONArray info = new JSONArray("[[0,1,25,16777215,0],\"                              \",[7,\"Ann\",0,0,0]]");
        LiveChatMessage message = LiveMsgParser.parseDanmu(info);

        assertEquals("UL0  Ann: ", message.buildNormalText().toString());
    }

    @Test
    public void aDanmuShownInBothStylesKeepsEachStylesNickname() throws Exception {
        LiveChatMessage message = LiveMsgParser.parseDanmu(new JSONArray("[[0,1,25,16777215,0],\"hi\",[7,\"Ann\",0,0,0]]"));

        assertEquals("UL0  Ann: hi", message.buildNormalText().toString());
        assertEquals("UL0 Ann: hi", message.buildShadowText().toString());
    }

    @Test
    public void aCompressedBatchCutShortIsHandedBackAsItCame() throws Exception {
        // the first bytes of a zlib stream whose end never came
        final byte[] body = {120, (byte) 156, (byte) 171, 86, 74, (byte) 206};
        FutureTask<byte[]> inflate = new FutureTask<>(() -> ZlibUtils.inflate(body));
        Thread thread = new Thread(inflate);
        thread.setDaemon(true);
        thread.start();

        assertArrayEquals(body, inflate.get(10, TimeUnit.SECONDS));
    }
}
