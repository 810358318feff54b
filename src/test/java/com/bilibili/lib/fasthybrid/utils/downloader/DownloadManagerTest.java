package com.bilibili.lib.fasthybrid.utils.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadListener2;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The small apps' downloader, as a page's download and a game's sub-package use it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final byte[] body = new byte[20000];
    private HttpServer server;
    private String base;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game/sub.zip", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadRequest request(String path, File dest) {
        return new DownloadRequest(base + path).setDestFile(dest).setAsync(false)
                .addHeader("Referer", "https://miniapp.example/app/")
                .setListener(new DownloadListener2() {
                    @Override public void onStart(DownloadRequest request) { heard.add("done"); }
                    @Override public void onFailure(DownloadRequest request, int errorCode, String errMsg) { heard.add("failed " + errorCode); }
                    @Override public void onProgress(DownloadRequest request, long total, long downloaded, int percent, long speed) {
                        heard.add(downloaded + "/" + total + " " + percent + "%");
                    }
                    @Override public boolean isCancelled() { return false; }
                });
    }

    /** The file arrives whole at its destination; progress tells the total first, and the request keeps its counts. */
    @Test
    public void aDownloadReachesItsFileWithItsProgress() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smallapp/sub.zip");
        DownloadRequest request = request("/game/sub.zip", dest);
        new DownloadManager(1).enqueue(request);

        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
        assertTrue(heard.get(0), heard.get(0).matches("\\d+/20000 \\d+%"));
        assertEquals("20000/20000 100%", heard.get(heard.size() - 2));
        assertEquals("done", heard.get(heard.size() - 1));
        assertEquals(body.length, request.getWrittenBytes());
        assertEquals(body.length, request.getExpectedBytes());
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }

    /** A refused answer fails with its HTTP status and leaves neither the file nor its partial copy. */
    @Test
    public void aRefusedDownloadFailsWithItsStatus() {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "smallapp/missing.zip");
        new DownloadManager(1).enqueue(request("/game/missing.zip", dest));

        assertEquals("[failed 404]", heard.toString());
        assertFalse(dest.exists());
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }
}
