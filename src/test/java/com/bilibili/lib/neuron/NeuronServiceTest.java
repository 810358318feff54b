package com.bilibili.lib.neuron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.NeuronRemoteService;
import com.bilibili.lib.neuron.internal.model.ClickEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.player.HandlerFactory;
import app.player.SimpleTrackEvent;

@RunWith(RobolectricTestRunner.class)
public class NeuronServiceTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty("bili.api.server");
        if (server != null) server.stop(0);
    }

    private long stored(Application app) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("neuron_report_data.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            return android.database.DatabaseUtils.queryNumEntries(db, "neuron_report_data");
        } finally {
            db.close();
        }
    }

    /**
     * An event handed to the service is numbered and stored; offline it stays stored, and once a
     * network is up the next poll uploads it and drops it from the store.
     */
    @Test
    public void anEventIsStoredAndUploadedWhenOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log/neuron", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            received.add(out.toByteArray());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("bili.api.server", "http://127.0.0.1:" + server.getAddress().getPort());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        Map<String, String> fields = new HashMap<>();
        fields.put("tab", "home");
        Intent intent = new Intent(app, NeuronRemoteService.class)
                .putExtra("com.bilibili.EXTRA_NEURON_DATA", new ClickEvent(new SimpleTrackEvent(false, "main.tab.click", fields, 0)));
        Robolectric.buildService(NeuronRemoteService.class, intent).create().startCommand(0, 1);
        Looper worker = HandlerFactory.getLooper(1);
        shadowOf(worker).idle();
        assertEquals(1, stored(app));

        shadowOf(worker).idleFor(Duration.ofSeconds(31));
        assertTrue(received.isEmpty());
        assertEquals(1, stored(app));

        shadowOf(cm).setActiveNetworkInfo(online != null ? online
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(worker).idleFor(Duration.ofMinutes(2));
        byte[] body = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing was uploaded", body);
        assertTrue(new String(body, "ISO-8859-1").contains("main.tab.click"));
        assertEquals(0, stored(app));
    }
}
