package com.bilibili.bfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.player.HttpClientHolder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class BfsUploaderTest {
    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop(0);
    }

    /** An image is posted with its bucket and the account's key, and the answer gives where it now is. */
    @Test
    public void anImageIsUploadedAndItsLocationReturned() throws Exception {
        AtomicReference<String> sent = new AtomicReference<>();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x/upload/app/image", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            sent.set(exchange.getRequestURI().getQuery() + "\n" + body.toString("UTF-8"));
            byte[] answer = "{\"code\":0,\"data\":{\"location\":\"https://i0.example/live/cover.png\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(image.toPath(), "png bytes".getBytes(StandardCharsets.UTF_8));

        UploadRequest request = BfsUploader.newUploadBuilder("live").setAccessKeySupplier(() -> "key1")
                .setImageFile(image, "image/png").build();
        Response<BfsResponse> response = BfsUploader.upload(request).execute();

        assertEquals("https://i0.example/live/cover.png", response.body().location);
        assertTrue(response.body().getSuccess());
        assertTrue(sent.get().startsWith("access_key=key1\n"));
        assertTrue(sent.get().contains("name=\"bucket\"") && sent.get().contains("png bytes"));
    }
}
