package com.bilibili.comm.bbc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliContext;
import com.bilibili.comm.bbc.OpMessage;
import com.bilibili.comm.bbc.protocol.BbcCodec;
import com.bilibili.comm.bbc.protocol.JsonMessageDecoder;
import com.bilibili.lib.foundation.Foundation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;
import app.player.HttpClientHolder;
import app.player.NetworkMonitor;
import okio.Okio;

/** The broadcast service: it fetches the node list, connects to a node and signs in to it. */
@RunWith(RobolectricTestRunner.class)
public class BbcClientManagerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;

    @After
    public void stopServer() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        BiliConfig.setProvider(null);
        if (server != null) server.stop();
    }

    @Test
    public void theServiceConnectsToAListedNodeAndSendsTheAppsAuth() throws Exception {
        final ServerSocket node = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        node.setSoTimeout(20000);
        File data = folder.newFolder("data");
        File servers = new File(data, "x/resource/broadcast/servers.json");
        servers.getParentFile().mkdirs();
        Files.write(servers.toPath(), ("{\"code\":0,\"data\":{\"tcp_port\":" + node.getLocalPort()
                + ",\"heartbeat\":30,\"nodes\":[\"127.0.0.1\"]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, data);
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        // What the app's start sets (BiliApiInitializer): the mobi_app under getAppSecret.
        BiliConfig.setProvider(new BiliConfig.ConfigProvider() {
            @Override public String getChannel() { return "ua"; }
            @Override public int getBuildNumber() { return 6010600; }
            @Override public String getAppKey() { return "master"; }
            @Override public String getAppSecret() { return "android"; }
            @Override public Map<String, String> getExtraParams() { return null; }
        });
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", 0), new Foundation.Configuration2(0));
        NetworkMonitor.getInstance().init(app);

        // the node reads the first frame while the main looper keeps running the service's posts
        Future<OpMessage> first = Executors.newSingleThreadExecutor().submit(new Callable<OpMessage>() {
            @Override
            public OpMessage call() throws Exception {
                try (Socket socket = node.accept()) {
                    return JsonMessageDecoder.INSTANCE.decode(
                            BbcCodec.instance.decode(Okio.buffer(Okio.source(socket.getInputStream()))));
                }
            }
        });
        ServiceController<BbcClientManagerService> service = Robolectric.buildService(BbcClientManagerService.class).create();
        long end = System.currentTimeMillis() + 20000;
        while (!first.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        OpMessage auth = first.get(1, TimeUnit.SECONDS);
        service.destroy();
        node.close();

        assertEquals(7, auth.getOp());
        JSONObject body = new JSONObject(String.valueOf(auth.getBody()));
        assertEquals("android", body.getString("mobi_app"));
        assertEquals(6010600, body.getInt("build"));
        assertEquals("android", body.getString("platform"));
    }
}
