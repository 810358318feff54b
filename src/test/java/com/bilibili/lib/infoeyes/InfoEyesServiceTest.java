package com.bilibili.lib.infoeyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.v2.InfoEyesEventV2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoEyesServiceTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            received.add(exchange.getRequestHeaders().getFirst("infoeyes-events") + "\n" + out.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // the handler is a process singleton: each test starts from a fresh one
        Field field = InfoEyesHandler.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void remoteServiceUploadsTheEventOfItsIntent() throws Exception {
        // the test channel sends every event at once, uncompressed
        InfoEyesManager.initialize(app, new Delegate("http://127.0.0.1:" + server.getAddress().getPort() + "/log", "test"));
        Intent intent = new Intent(app, InfoEyesRemoteService.class);
        intent.putExtra("com.bilibili.EXTRA_INFOEYE_DATA", new InfoEyesEventV2(false, "000225", "click", "a|b"));
        Robolectric.buildService(InfoEyesRemoteService.class, intent).create().startCommand(0, 1);

        String request = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing was uploaded", request);
        assertTrue(request, request.startsWith("1\n"));
        assertTrue(request, request.contains("|000225|0||click|a%7Cb\n"));
    }

    @Test
    public void localServiceKeepsEventsWhileOffline() throws Exception {
        InfoEyesManager.initialize(app, new Delegate("http://127.0.0.1:" + server.getAddress().getPort() + "/log", "master"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ArrayList<InfoEyesEvent> events = new ArrayList<>();
        events.add(new InfoEyesEventV2(false, "000226", "show", "1"));
        events.add(new InfoEyesEventV2(false, "000227", "hide"));
        Intent intent = new Intent(app, InfoEyesLocalService.class);
        intent.putParcelableArrayListExtra("com.bilibili.EXTRA_INFOEYE_ARRAY_DATA", events);
        Robolectric.buildService(InfoEyesLocalService.class, intent).create().startCommand(0, 1);

        SqliteEventStore store = new SqliteEventStore(app);
        EventCache.CachedFile[] files = null;
        for (int i = 0; i < 100 && files == null; i++) {
            Thread.sleep(50);
            files = store.takeCachedFiles(false);
        }
        assertNotNull("nothing was cached", files);
        assertEquals(2, files.length);
        ArrayList<String> actions = new ArrayList<>();
        for (EventCache.CachedFile file : files) {
            InfoEyesEvent event = file.readEvent(System.currentTimeMillis());
            actions.add(event.getAction() + ":" + event.getCategory());
        }
        assertTrue(actions.toString(), actions.contains("000226:show|1"));
        assertTrue(actions.toString(), actions.contains("000227:hide"));
        assertTrue(received.isEmpty());
    }

    private static final class Delegate implements InfoEyesCore.InfoEyesDelegate {
        private final String url;
        private final String channel;

        Delegate(String url, String channel) {
            this.url = url;
            this.channel = channel;
        }

        @Override public String sign(String method, String path, String appVersion) { return ""; }
        @Override public byte[] signBytes(String method, String path, String appVersion) { return new byte[0]; }
        @Override public void scheduleEventNames(String... eventNames) { }
        @Override public void reportStats(int code, Map<String, Integer> report) { }
        @Override public void reportEvent(@NonNull Map<String, String> extraParams) { }
        @Override public void runDelayed(Runnable task, long delayedTime) { }
        @Override public void logEvent(int code, @Nullable String message) { }
        @Override public long getServerTime() { return System.currentTimeMillis(); }
        @Override public String getAppSecret() { return ""; }
        @Override public String getUrl() { return url; }
        @Override public int getPid() { return 1; }
        @Override public InfoEyesConfig getConfig() { return new InfoEyesConfig.Builder().build(); }
        @Override public String getDeviceId() { return "device"; }
        @Override public String getChannelId() { return channel; }
        @Override public long getFirstStartTime() { return 1L; }
    }
}
