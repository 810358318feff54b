package com.bilibili.norraria.listplayer.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.norraria.blps.liveplayer.params.LiveDanmakuParams;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.VideoViewParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.PlayerContextResolverFactory;
import app.player.PlayerEngine;

/** The live player's engine and the list player's resolver: a room's stream from the live API stand-in, as the engine opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaResolverTest {
    private static final String LINES = "{\"code\":0,\"data\":{\"current_quality\":4,\"accept_quality\":[4,3],"
            + "\"durl\":[{\"url\":\"http://127.0.0.1/live/1001-a.flv\"},{\"url\":\"http://127.0.0.1/live/1001-b.flv\"}]}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File data;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("data");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
    }

    private void serve(String path, String json) throws Exception {
        File file = new File(data, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static PlayerParams roomParams(long roomId) {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new LiveDanmakuParams());
        params.videoParams.getResolveParams().mCid = roomId;
        params.videoParams.getResolveParams().mFrom = "live";
        return params;
    }

    private static MediaResource resolve(PlayerParams params) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new LiveMediaResolverFactory().createResolver(context, params.videoParams).resolve2(context, params, 0);
    }

    @Test
    public void liveEngineResolvesABroadcastingRoomsStream() throws Exception {
        serve("room/v1/room/status", "{\"code\":0,\"data\":{\"1001\":{\"live_status\":1}}}");
        serve("api/playurl", LINES);
        PlayerParams params = roomParams(1001);
        Context context = RuntimeEnvironment.getApplication();
        PageSelector selector = new PageSelector(params);
        PlayerEngine engine = new PlayerContextResolverFactory().createEngine(context, selector);
        engine.setResolverFactory(new LiveMediaResolverFactory());
        List<Integer> stages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stages.add(msg.what);
            }
        };

        engine.init(context, handler, selector);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(stages.contains(10101));
        PlayIndex index = params.videoParams.getMediaResource().getPlayIndex();
        assertEquals("http://127.0.0.1/live/1001-a.flv", index.singleUrl);
        assertEquals(Arrays.asList("http://127.0.0.1/live/1001-b.flv"), index.segments.get(0).backupUrls);
        assertEquals(4, (int) ParamsAccessor.create(params).getParam("bundle_key_player_params_live_player_current_quality", 0));
        // what the engine is given to open: the stream through the live hook
        assertEquals("ijklivehook:http://127.0.0.1/live/1001-a.flv", params.videoParams.getStringValue(index.singleUrl));
    }

    @Test
    public void roomOffAirOrUnknownResolvesToNothing() throws Exception {
        serve("api/playurl", LINES);
        serve("room/v1/room/status", "{\"code\":0,\"data\":{\"1001\":{\"live_status\":0}}}");
        assertNull(resolve(roomParams(1001)));
        serve("room/v1/room/status", "{\"code\":0,\"data\":{\"1002\":{\"live_status\":1}}}");
        assertNull(resolve(roomParams(1001)));
    }

    @Test
    public void savedLineWrapsOverTheRoomsLines() throws Exception {
        serve("room/v1/room/status", "{\"code\":0,\"data\":{\"1001\":{\"live_status\":1}}}");
        serve("api/playurl", LINES);
        PlayerParams params = roomParams(1001);
        ParamsAccessor.create(params).setSerializable("bundle_key_player_params_live_player_current_line", 3);

        PlayIndex index = resolve(params).getPlayIndex();

        assertEquals("http://127.0.0.1/live/1001-b.flv", index.singleUrl);
        assertEquals(Arrays.asList("http://127.0.0.1/live/1001-a.flv"), index.segments.get(0).backupUrls);
    }
}
