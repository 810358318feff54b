package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.mod.ModConfig;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.mod.ModResourceProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class PlayerHookFactoryTest {
    private final String[] abis = Build.SUPPORTED_ABIS;
    private HttpServer server;

    /** An earlier test may have started the app, whose IM start set the mod client up: this one starts without it. */
    @Before
    public void setUp() throws Exception {
        tearDown();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        PlayerStateHelper.behavior = null;
        BehaviorRegistry.getInstance().register(IjkX86Plugin.class, null);
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) server.stop(0);
        // process singletons that this test's app filled: the attached app, the config, the mod provider and client,
        // the API calls' disk cache and the plugin reports' InfoEyes
        for (Field field : new Field[]{BiliContext.class.getDeclaredField("attachedApp"), BLConfig.class.getDeclaredField("instance"),
                ModResourceProvider.class.getDeclaredField("providerManager"),
                ModResourceClient.class.getDeclaredField("sInst"), OkRetroManager.class.getDeclaredField("instance"),
                InfoEyesManager.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Field initialized = ModResourceProvider.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * On an x86 device the list player's host hooks playback to the engine's x86 plugin: the hook
     * fetches it from the mod server and loads it through the plugin manager, after which the
     * engine's server may start and a second prepare is a hit.
     */
    @Test
    public void onAnX86DeviceTheHookLoadsTheEnginePlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BLConfig.init(null, () -> "device", () -> "wifi", OkHttpClient::new);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86"});
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("config"));
            zip.write("version=1\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("lib/x86/libijkplayer.so"));
            zip.write(new byte[]{0x7f, 'E', 'L', 'F'});
        }
        byte[] pack = zipped.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x/resource/mod/list", exchange -> answer(exchange,
                "{\"code\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/x/resource/mod", exchange -> answer(exchange, ("{\"code\":0,\"data\":{\"name\":\"ijkx86\","
                + "\"url\":\"https://cdn.example/ijkx86.zip\",\"md5\":\"" + HashUtils.md5(pack) + "\",\"total_md5\":\""
                + HashUtils.md5(pack) + "\",\"ver\":1,\"size\":" + pack.length + "}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/ijkx86.zip", exchange -> answer(exchange, pack));
        server.start();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Robolectric.setupContentProvider(ModResourceProvider.class, app.getPackageName() + ".provider.modresource");
        ModResourceProvider.init(app, new ModConfig.Builder(false).build(), true);
        assertTrue(PlayerStateHelper.shouldBlockIjkServer());

        PlayerComponent hook = new AdapterContextHolder(app).getPlayerEvents().createComponent(app, null);
        assertFalse(hook.prepare(app, null, null));
        for (int i = 0; i < 300 && PlayerStateHelper.shouldBlockIjkServer(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(PlayerStateHelper.shouldBlockIjkServer());
        File library = PlayerStateHelper.behavior.getFiles().iterator().next();
        assertEquals("libijkplayer.so", library.getName());
        assertTrue(hook.prepare(app, null, null));
    }
}
