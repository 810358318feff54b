package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.norraria.blps.liveplayer.params.LiveDanmakuParams;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;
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
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import tv.danmaku.bili.utils.MediaResolverInitializer;

/** The list player resolves an upload through the core resolver chain: the engine its resource (retry, https, free data, network), the segment resolver its segments. */
@RunWith(RobolectricTestRunner.class)
public class MediaResourceResolverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private File playurl;

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        playurl = new File(data, "x/playurl.json");
        playurl.getParentFile().mkdirs();
        Files.write(playurl.toPath(), ("{\"code\":0,\"data\":{\"20001\":{\"timelength\":60000,\"accept_format\":\"flv480\","
                + "\"accept_description\":[\"480P\"],\"accept_quality\":[32],\"durl\":{\"32\":[{\"order\":1,\"length\":60000,"
                + "\"size\":1000,\"url\":\"http://video.invalid/20001/32.flv\"}]}}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        MediaResolverInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        // what a request leaves on the app's threads (the device id on bili-io) waits on the main thread: let it end here
        CountDownLatch threads = new CountDownLatch(3);
        for (int thread = 1; thread <= 3; thread++) {
            new Handler(HandlerFactory.getLooper(thread)).post(threads::countDown);
        }
        while (!threads.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the resolver's reports (ReportEventListener) went to InfoEyes, which this test leaves uninitialized: the process
        // singleton then keeps a dispatcher without a context, so each test starts from a fresh one
        Field instance = InfoEyesManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    private static PlayerParams uploadWithHttps() {
        PlayerParams params = new PlayerParams(new VideoViewParams(), new LiveDanmakuParams());
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mFrom = "vupload";
        resolve.mAvid = 20001;
        resolve.mCid = 20001;
        resolve.mExpectedQuality = 32;
        resolve.mEnablePlayUrlHttps = true;
        return params;
    }

    private static List<Integer> resolveStages(PlayerParams params) {
        Context context = RuntimeEnvironment.getApplication();
        PageSelector selector = new PageSelector(params);
        PlayerEngine engine = new PlayerContextResolverFactory().createEngine(context, selector);
        engine.setResolverFactory(new ResolverFactory());
        List<Integer> stages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stages.add(msg.what);
            }
        };

        engine.init(context, handler, selector);
        shadowOf(Looper.getMainLooper()).idle();
        return stages;
    }

    @Test
    public void anUploadResolvesWithItsUrlsMadeHttpsWhenAsked() {
        PlayerParams params = uploadWithHttps();
        List<Integer> stages = resolveStages(params);

        assertTrue(stages.toString(), stages.contains(10101));
        PlayIndex index = params.videoParams.getMediaResource().getPlayIndex();
        assertEquals("https://video.invalid/20001/32.flv", index.singleUrl);
        assertEquals("https://video.invalid/20001/32.flv", index.segments.get(0).url);
    }

    /** A play URL the server refuses ends the resolve in its failure: no resource, the failed stage instead of the done one. */
    @Test
    public void aRefusedPlayUrlEndsTheResolveInItsFailure() throws Exception {
        Files.write(playurl.toPath(), "{\"code\":-404,\"message\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        PlayerParams params = uploadWithHttps();
        List<Integer> stages = resolveStages(params);

        assertTrue(stages.toString(), stages.contains(10202));
        assertFalse(stages.toString(), stages.contains(10201));
        assertNull(params.videoParams.getMediaResource());
    }

    @Test
    public void theListPlayersSegmentResolverGivesAnHttpsSegment() throws Exception {
        ResolveResourceParams params = uploadWithHttps().videoParams.getResolveParams();
        Segment segment = new LiveResolveFactory().createSegmentResolver(params, null).resolve(RuntimeEnvironment.getApplication(), 0);
        assertEquals("https://video.invalid/20001/32.flv", segment.url);
    }
}
