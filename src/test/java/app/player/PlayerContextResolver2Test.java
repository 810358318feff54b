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
import com.bilibili.lib.router.Router;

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

import apiserver.ApiServer;
import tv.danmaku.bili.utils.MediaResolverInitializer;
import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams;

/** A video's avid/cid resolves through the player's resolve pipeline to the play URL that the server gives. */
@RunWith(RobolectricTestRunner.class)
public class PlayerContextResolver2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        File data = folder.newFolder("data");
        File playurl = new File(data, "x/playurl.json");
        playurl.getParentFile().mkdirs();
        Files.write(playurl.toPath(), ("{\"code\":0,\"data\":{\"30001\":{\"timelength\":60000,\"accept_format\":\"flv480\","
                + "\"accept_description\":[\"480P\"],\"accept_quality\":[32],\"durl\":{\"32\":[{\"order\":1,\"length\":60000,"
                + "\"size\":1000,\"url\":\"http://video.invalid/30001/32.flv\"}]}}}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "test"; }
            @Override public int getBuildNumber() { return 1; }
            @Override public String getAppKey() { return "test"; }
            @Override public String getAppSecret() { return "test"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        // the app's start watches the network: the resolver goes online only on a known network
        NetworkMonitor.getInstance().init(RuntimeEnvironment.getApplication());
        MediaResolverInitializer.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        // the resolver's reports leave an InfoEyes singleton without a context: each test starts from a fresh one
        for (Class<?> singleton : new Class<?>[]{InfoEyesManager.class, NetworkMonitor.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        server.stop();
    }

    private List<Integer> resolve(PlayerParams params) {
        PlayerContextResolver2 resolver = new PlayerContextResolver2();
        resolver.setMediaResolverFactory(new MediaResourceResolverFactory());
        List<Integer> stages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                stages.add(msg.what);
            }
        };
        resolver.init(context, handler, new PageSelector(params, null));
        shadowOf(Looper.getMainLooper()).idle();
        return stages;
    }

    private static PlayerParams video(long cid) {
        PlayerParams params = new PlayerParams();
        ResolveResourceParams resolve = params.videoParams.getResolveParams();
        resolve.mFrom = "vupload";
        resolve.mAvid = cid;
        resolve.mCid = cid;
        resolve.mExpectedQuality = 32;
        return params;
    }

    @Test
    public void aVideoResolvesToThePlayUrlThatTheServerGives() {
        PlayerParams params = video(30001);
        List<Integer> stages = resolve(params);

        assertTrue(stages.toString(), stages.contains(10101));
        assertFalse(stages.toString(), stages.contains(10202));
        assertEquals("http://video.invalid/30001/32.flv", params.videoParams.getMediaResource().getPlayIndex().segments.get(0).url);
    }

    @Test
    public void aVideoTheServerDoesNotKnowEndsInTheResolveError() {
        PlayerParams params = video(30002);
        List<Integer> stages = resolve(params);

        assertTrue(stages.toString(), stages.contains(10202));
        assertNull(params.videoParams.getMediaResource());
    }
}
