package com.bilibili.app.lib.modx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import app.player.HashUtils;
import app.player.HttpClientHolder;
import app.player.ModUpdateInfo;

import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.bilibili.lib.mod.ModConfig;
import com.bilibili.lib.mod.ModIndex;
import com.bilibili.lib.mod.ModRatio;
import com.bilibili.lib.mod.ModResource;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

/** The mod image provider hands out an installed mod's file by its content link; paths that climb out are refused. */
@RunWith(RobolectricTestRunner.class)
public class ModImageContentProviderTest {
    private HttpServer server;

    /** An earlier test may have started the app, whose IM start set the mod client up: this one starts without it. */
    @Before
    public void setUp() throws Exception {
        tearDown();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) server.stop(0);
        Field manager = OkRetroManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        // the mod store that this test's app started: later tests start their own
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "initialized", false);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "providerManager", null);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "manager", null);
        ReflectionHelpers.setStaticField(ModResourceClient.class, "sInst", null);
        ReflectionHelpers.setStaticField(Class.forName("com.bilibili.lib.mod.ModFactory"), "instance", null);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void aModsImageIsServedByItsContentLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BLConfig.init(null, () -> "device", () -> "wifi", OkHttpClient::new);
        byte[] image = "a png".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("xxhdpi/empty.png"));
            zip.write(image);
        }
        byte[] pack = zipped.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x/resource/mod/list", exchange -> answer(exchange,
                "{\"code\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/x/resource/mod", exchange -> answer(exchange, ("{\"code\":0,\"data\":{\"name\":\"clip\","
                + "\"url\":\"https://cdn.example/clip.zip\",\"md5\":\"" + HashUtils.md5(pack) + "\",\"total_md5\":\""
                + HashUtils.md5(pack) + "\",\"ver\":1,\"size\":" + pack.length + "}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/clip.zip", exchange -> answer(exchange, pack));
        server.start();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Robolectric.setupContentProvider(ModResourceProvider.class, app.getPackageName() + ".provider.modresource");
        ModResourceProvider.init(app, new ModConfig.Builder(false).build(), true);
        AtomicReference<ModResource> ready = new AtomicReference<>();
        ModResourceClient.getInstance().requestUpdate(app, new ModUpdateInfo.Builder("bplus", "clip").build(),
                new ModResourceClient.ModResourceUpdateListener() {
                    @Override public void onResourceReady(ModResource resource) { ready.set(resource); }
                    @Override public void onFail(ModUpdateInfo task, ModIndex info) { }
                    @Override public void onStatus(String key, String name) { }
                    @Override public void onProgress(String key, String name) { }
                    @Override public void onStart(ModUpdateInfo task) { }
                    @Override public void onResult(ModUpdateInfo task, ModRatio info) { }
                    @Override public void onFinish(ModUpdateInfo task) { }
                    @Override public boolean shouldRetry() { return false; }
                });
        for (int i = 0; i < 300 && ready.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull(ready.get());

        ModImageContentProvider provider = Robolectric.setupContentProvider(ModImageContentProvider.class,
                app.getPackageName() + ".provider.modimage");
        Uri link = ModImageContentProvider.ProviderUris.buildUri(app.getPackageName(), "bplus", "clip", "xxhdpi/empty.png");
        assertEquals("image/png", provider.getType(link));
        ParcelFileDescriptor fd = provider.openFile(link, "r");
        byte[] read = new byte[image.length];
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals(image.length, in.read(read));
        }
        assertArrayEquals(image, read);

        Exception refused = null;
        try {
            provider.openFile(ModImageContentProvider.ProviderUris.buildUri(app.getPackageName(), "bplus", "clip", "../clip/xxhdpi/empty.png"), "r");
        } catch (Exception e) {
            refused = e;
        }
        assertTrue(refused instanceof FileNotFoundException);
    }
}
