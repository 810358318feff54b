package com.bilibili.lib.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bilibili.lib.downloader.core.DownloadError;
import com.bilibili.lib.downloader.core.DownloadListener2;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultDownloadProcessorTest {
    private final byte[] patch = "patch bytes".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String url;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/patch.apk", exchange -> {
            exchange.sendResponseHeaders(200, patch.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(patch);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/patch.apk";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadRequest request(File dest) {
        return new DownloadRequest(url).setDestFile(dest).setOverwrite(true).setSynchronous(true)
                .setListener(new DownloadListener2() {
                    @Override public void onStart(DownloadRequest request) { heard.add("done"); }
                    @Override public void onFailure(DownloadRequest request, int errorCode, String errorInfo) { heard.add("failed " + errorCode); }
                    @Override public void onProgress(DownloadRequest request, long total, long current, int percent, long eclpsedTime) { heard.add(percent + "%"); }
                    @Override public boolean isPaused() { return false; }
                });
    }

    /** The file is written where the request says and the listener hears it finish. */
    @Test
    public void aRequestIsDownloadedToItsFile() throws Exception {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hotfix/patch.apk");
        new DefaultDownloadProcessor().withContext(RuntimeEnvironment.getApplication()).getPriority(request(dest));

        assertArrayEquals(patch, Files.readAllBytes(dest.toPath()));
        assertEquals("[100%, done]", heard.toString());
    }

    /** A file that the request's check refuses fails with the check's code; a canceled one with 1201. */
    @Test
    public void aRefusedOrCanceledDownloadFails() {
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "patch.apk");
        DefaultDownloadProcessor processor = new DefaultDownloadProcessor();
        processor.process(request(dest).setVerifier(r -> {
            throw new DownloadError(1202, "File MD5 is invalid.");
        }));
        DownloadRequest canceled = request(dest);
        canceled.cancel();
        processor.process(canceled);

        assertEquals("[100%, failed 1202, failed 1201]", heard.toString());
    }
}
