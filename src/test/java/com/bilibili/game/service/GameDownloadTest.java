package com.bilibili.game.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.bean.DownloadType;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.player.DownloadStatusListener;
import com.bilibili.game.GameResourceIds;
import app.player.InfoEyesDelegate;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import tv.danmaku.bili.AppStart;

/**
 * A game download that DownloadClient asks of the download service ends as the apk on disk; handed
 * to the installer, it ends when the system says the package was added.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {
    private final byte[] apk = new byte[300 * 1024];
    private HttpServer server;
    private ServiceController<DownloadService> service;
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    private volatile DownloadInfo last;
    private final java.util.concurrent.atomic.AtomicInteger slowRequests = new java.util.concurrent.atomic.AtomicInteger();
    private final DownloadStatusListener observer = new DownloadStatusListener() {
        @Override
        public void onDownloadPaused(DownloadInfo info) {
            last = info;
            statuses.add(info.status);
        }

        @Override
        public void onDownloadStopped(DownloadInfo info) {
            last = info;
            statuses.add(info.status);
        }

        @Override
        public void onDownloadFailed(DownloadInfo info) {
            statuses.add(-info.errorCode);
        }

        @Override
        public void onDownloadRemoved(DownloadInfo info) {
        }
    };

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(apk);
        // the game's download host: serves the apk's asked byte range
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String[] ends = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(ends[0]);
            int to = Math.min(Integer.parseInt(ends[1]), apk.length - 1);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, from, to - from + 1);
            }
        });
        // the same apk, sent slowly (a phone's weak network): the download is still running a while after it starts
        server.createContext("/slow.apk", exchange -> {
            slowRequests.incrementAndGet();
            String[] ends = exchange.getRequestHeaders().getFirst("Range").substring("bytes=".length()).split("-");
            int from = Integer.parseInt(ends[0]);
            int to = Math.min(Integer.parseInt(ends[1]), apk.length - 1);
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
            exchange.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from; at <= to; at += 1024) {
                    out.write(apk, at, Math.min(1024, to - at + 1));
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (InterruptedException | java.io.IOException stopped) {
                // the app hung up
            }
        });
        server.start();
        // a phone's mounted storage, with room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the reports' core, as each of the app's processes starts it (BaseBiliAppProc)
        InfoEyesManager.initialize(app, new InfoEyesDelegate());
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(new Intent(app, DownloadService.class)));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop(0);
    }

    @Test
    public void startedDownloadEndsAsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        download(app, new DownloadClient());
        File apkFile = new File(app.getExternalFilesDir("apks"), "com.example.game.apk");
        assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
        assertEquals(2, (int) statuses.get(0));
    }

    @Test
    public void anInstalledApkEndsItsDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadClient client = new DownloadClient();
        download(app, client);
        client.performAction(app, 4, last, 1);
        waitFor(() -> statuses.contains(8));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitFor(() -> statuses.contains(9));
        assertTrue(last.isInstalled);
    }

    /** The network lost while a download runs: the service's network receiver warns and pauses it. */
    @Test
    public void aLostNetworkPausesTheRunningDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadClient client = new DownloadClient();
        client.setObserver(observer);
        client.performAction(app, 2, apkInfo("/slow.apk"), 1);
        File apkFile = new File(app.getExternalFilesDir("apks"), "com.example.game.apk");
        // the size check, then the block downloads: started (3)
        waitFor(() -> slowRequests.get() >= 2 && last != null && last.status == 3);
        assertEquals(3, last.status);

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> statuses.contains(6));
        assertTrue("statuses " + statuses, statuses.contains(6));
        assertEquals(app.getString(GameResourceIds.GameStringIds.game_download_no_connecting_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(!apkFile.exists());
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean() && !hasFailed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void download(Application app, DownloadClient client) throws InterruptedException {
        client.setObserver(observer);
        client.performAction(app, 2, apkInfo("/game.apk"), 1);
        waitFor(() -> statuses.contains(7));
        assertTrue("statuses " + statuses, statuses.contains(7));
    }

    private DownloadInfo apkInfo(String path) {
        DownloadInfo info = new DownloadInfo();
        info.pkgName = "com.example.game";
        info.name = "Example";
        info.type = DownloadType.APK_GAME;
        info.status = 1;
        info.urls = new ArrayList<>(Collections.singletonList("http://127.0.0.1:" + server.getAddress().getPort() + path));
        return info;
    }

    private boolean hasFailed() {
        for (int status : statuses) {
            if (status < 0) {
                return true;
            }
        }
        return false;
    }
}
