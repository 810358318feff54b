package com.bilibili.lib.mod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import app.player.HashUtils;
import app.player.HttpClientHolder;
import app.player.ModUpdateInfo;

import com.bilibili.api.base.util.OkRetroManager;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ModResourceProviderTest {
    private HttpServer server;

    /** An earlier test may have started the app, whose IM start set the mod client up: this one starts without it. */
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "initialized", false);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "providerManager", null);
        ReflectionHelpers.setStaticField(ModResourceProvider.class, "manager", null);
        ReflectionHelpers.setStaticField(ModResourceClient.class, "sInst", null);
        ReflectionHelpers.setStaticField(ModFactory.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) server.stop(0);
        // the API calls' disk cache is kept in this test's files: later tests start without it
        Field manager = OkRetroManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * An update asked through the client goes through the provider to the mod server: the entry is
     * fetched, its file downloaded and checked, and the listener gets the installed resource,
     * which a later query finds.
     */
    @Test
    public void anUpdatedResourceIsDownloadedInstalledAndFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BLConfig.init(null, () -> "device", () -> "wifi", OkHttpClient::new);
        byte[] file = "emoji pack".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("emoji.json"));
            zip.write(file);
        }
        byte[] pack = zipped.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x/resource/mod/list", exchange -> answer(exchange,
                "{\"code\":0,\"data\":[]}".getBytes(StandardCharsets.UTF_8)));
        server.createContext("/x/resource/mod", exchange -> answer(exchange, ("{\"code\":0,\"data\":{\"name\":\"emoji.json\","
                + "\"url\":\"https://cdn.example/emoji.zip\",\"md5\":\"" + HashUtils.md5(pack) + "\",\"total_md5\":\""
                + HashUtils.md5(pack) + "\",\"ver\":3,\"size\":" + pack.length + "}}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/emoji.zip", exchange -> answer(exchange, pack));
        server.start();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        Robolectric.setupContentProvider(ModResourceProvider.class, app.getPackageName() + ".provider.modresource");
        ModResourceProvider.init(app, new ModConfig.Builder(false).build(), true);
        AtomicReference<ModResource> ready = new AtomicReference<>();
        ModResourceClient.getInstance().requestUpdate(app, new ModUpdateInfo.Builder("bplus", "emoji").build(),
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
        assertTrue(ready.get().isAvailable());
        File installed = ModResourceClient.getInstance().getResource(app, "bplus", "emoji").getFile("emoji.json");
        assertArrayEquals(file, Files.readAllBytes(installed.toPath()));
        assertFalse(ModResourceClient.getInstance().getResource(app, "bplus", "stickers").isAvailable());
    }
}
