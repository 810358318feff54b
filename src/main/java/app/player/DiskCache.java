package app.player;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * The API calls' response cache on disk: one file per request URL (named by its md5) with the
 * status, headers and body. A response whose "Bili-Cache-Expired-Time" header (milliseconds) has
 * passed is not given back. Past maxSize bytes, the least recently written files go first.
 */
public class DiskCache {
    private static final String EXPIRED_TIME = "Bili-Cache-Expired-Time";
    private final File dir;
    private final long maxSize;

    public DiskCache(File dir, long maxSize) {
        this.dir = dir;
        this.maxSize = maxSize;
    }

    @Nullable
    public synchronized Response get(Request request) {
        File file = file(request);
        if (!file.isFile()) {
            return null;
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            int code = Integer.parseInt(source.readUtf8LineStrict());
            String message = source.readUtf8LineStrict();
            Headers.Builder headers = new Headers.Builder();
            for (int i = Integer.parseInt(source.readUtf8LineStrict()); i > 0; i--) {
                headers.add(source.readUtf8LineStrict());
            }
            String expired = headers.get(EXPIRED_TIME);
            if (expired != null && Long.parseLong(expired) < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            String type = headers.get("Content-Type");
            ResponseBody body = ResponseBody.create(type == null ? null : MediaType.parse(type), source.readByteArray());
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code)
                    .message(message).headers(headers.build()).body(body).build();
        } catch (IOException | RuntimeException e) {
            file.delete();
            return null;
        }
    }

    /** Keeps the response under its request's URL; its body is read here. */
    public synchronized void put(Response response) {
        ResponseBody body = response.body();
        if (body == null) {
            return;
        }
        dir.mkdirs();
        File file = file(response.request());
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeUtf8(String.valueOf(response.code())).writeByte('\n');
            sink.writeUtf8(response.message()).writeByte('\n');
            Headers headers = response.headers();
            sink.writeUtf8(String.valueOf(headers.size())).writeByte('\n');
            for (int i = 0; i < headers.size(); i++) {
                sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeByte('\n');
            }
            sink.write(body.bytes());
        } catch (IOException e) {
            file.delete();
            return;
        }
        trim();
    }

    private File file(Request request) {
        return new File(dir, ByteString.encodeUtf8(request.url().toString()).md5().hex());
    }

    private void trim() {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; size > maxSize && i < files.length; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }
}
