package com.bilibili.norraria.blps.playerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.listplayer.live.player.LiveListPlayerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import app.player.DanmakuPlayer;
import app.player.HttpClientHolder;
import app.player.LivePlayerParamsFactory;
import app.player.MainSettingsStore;

/**
 * The list player's wrapper resolves a live room's stream, with the params that the feed's live
 * cards build, through the engine and resolvers of the list player's host (the API stand-in
 * answers the room status and the play URL), and its core plays the stream on the engine
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        File data = folder.newFolder("data");
        write(new File(data, "room/v1/room/status.json"), "{\"code\":0,\"data\":{\"1001\":{\"live_status\":1}}}");
        write(new File(data, "api/playurl.json"), "{\"code\":0,\"data\":{\"current_quality\":4,\"accept_quality\":[4],"
                + "\"durl\":[{\"url\":\"http://live.invalid/1001.flv\"}]}}");
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Field instance = InfoEyesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The wrapper of params, as the list player's delegate builds it for its host. */
    private PlayerController wrapper(PlayerParams params) {
        LiveListPlayerFactory host = new LiveListPlayerFactory(activity);
        return new PlayerController(activity, new PageSelector(params), host.getLayoutConfig(),
                host.getPlayerEvents(), host.getPlayerCallbacks(), host.getPlayerSettings(), host.getSettings(),
                host.getVideoSource());
    }

    /** Resolves params through their wrapper; returns the codes that the handler got. */
    private List<Integer> resolve(PlayerController controller) throws Exception {
        List<Integer> codes = new ArrayList<>();
        controller.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        // the main thread runs on while the wrapper resolves, as in the app
        Future<?> resolving = controller.resolve();
        long deadline = System.currentTimeMillis() + 20000;
        while (!resolving.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        resolving.get(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }

    @Test
    public void aBroadcastingRoomResolvesToThePlayUrlThatTheServerGives() throws Exception {
        PlayerParams params = LivePlayerParamsFactory.createLiveParamsWithList(1001, "", "", 0);
        List<Integer> codes = resolve(wrapper(params));

        assertTrue(codes.toString(), codes.contains(10101));
        assertTrue(codes.toString(), codes.contains(10201));
        assertFalse(codes.toString(), codes.contains(10202));
        assertEquals("http://live.invalid/1001.flv",
                params.videoParams.getMediaResource().getPlayIndex().segments.get(0).url);
    }

    @Test
    public void theResolvedStreamPlaysInTheWrappersCore() throws Exception {
        PlayerParams params = LivePlayerParamsFactory.createLiveParamsWithList(1001, "", "", 0);
        PlayerController controller = wrapper(params);
        DanmakuPlayer core = new DanmakuPlayer(activity, params.videoParams, params.danmakuParams, null, 1);
        controller.setPlayerCore(core);
        List<String> events = new ArrayList<>();
        controller.setMediaPlayerListeners(mp -> events.add("prepared"), null, null, null, null, null);
        resolve(controller);
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        core.attachToView(container);

        core.setPlayWhenReady(true);
        // a player on a texture wrapper prepares once it has a surface, or 200 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals("[prepared]", events.toString());
        assertTrue(core.isPrepared());
        assertTrue(core.isPlaying());
        assertTrue(core.isAttachedTo(container));
    }

    @Test
    public void theStoredDecodingChoiceReachesTheParams() {
        MainSettingsStore.getInstance().putString(activity, "pref_player_codecMode_key", "1");
        PlayerParams params = LivePlayerParamsFactory.createLiveParamsWithList(1001, "", "", 0);

        assertEquals(1, params.videoParams.mVideoCodecId);
    }

    @Test
    public void aRefusedConnectionEndsInAResolveFailure() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        PlayerParams params = LivePlayerParamsFactory.createLiveParamsWithList(1001, "", "", 0);
        List<Integer> codes = resolve(wrapper(params));

        assertTrue(codes.toString(), codes.contains(10102));
        assertTrue(codes.toString(), codes.contains(10202));
        assertNull(params.videoParams.getMediaResource());
    }
}
