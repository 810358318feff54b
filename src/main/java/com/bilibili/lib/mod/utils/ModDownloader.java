/*
 * Opens an HTTP GET for a mod file, optionally resuming from a byte offset, and returns the live
 * response body wrapped in a ModResponseStream. A 200 reply is taken as the whole file from byte
 * 0. A 206 reply is accepted only when its Content-Range start equals the requested offset. Every
 * failure surfaces as a ModException with a numeric code, and any body not handed on is closed.
 */
package com.bilibili.lib.mod.utils;

import android.support.annotation.NonNull;

import app.player.HttpClientHolder;

import com.bilibili.lib.mod.exception.ModException;
import com.bilibili.videodownloader.utils.HttpByteRange;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ModDownloader {

    /**
     * Marks requests no-store so responses are not kept in the HTTP cache.
     */
    private static final CacheControl client = new CacheControl.Builder().noStore().build();

    @NonNull
    public static ModResponseStream open(@NonNull String url, long offset) throws ModException {
        ResponseBody body = null;
        try {
            Response response = newClient().newCall(buildRequest(url, offset)).execute();
            body = response.body();
            if (body != null) {
                switch (response.code()) {
                    case 200:
                        // A server that ignores the Range header answers 200. The stream then
                        // reports range start 0, so a caller that asked for offset 500 can see
                        // that the bytes restart from the beginning.
                        return openFull(body);
                    case 206:
                        return openPartial(response, body, offset);
                    default:
                        throw new ModException(214,
                            "unexpected response code " + response.code() + "," + url);
                }
            }
            throw new ModException(200, "null body for: " + url);
        } catch (Exception e) {
            // A body that is not handed on in a stream is closed, which frees the connection.
            if (body != null) {
                body.close();
            }
            if (e instanceof ModException) {
                throw (ModException) e;
            }
            // Other errors, such as I/O failures and timeouts, are wrapped with code 200.
            throw new ModException(200, e);
        }
    }

    private static ModResponseStream openPartial(@NonNull Response response, @NonNull ResponseBody body, long offset) throws ModException {
        String contentRange = response.header("Content-Range");
        HttpByteRange range = parseRange(contentRange);
        // Example: asking for offset 1024 and getting "bytes 1024-4095/4096" passes. A reply
        // starting at 0 throws code 261, and open then closes the body.
        if (offset != range.getStart()) {
            throw new ModException(261, "not equal:" + offset + "," + range.getStart());
        }
        return new ModResponseStream(body, range.getStart());
    }

    private static ModResponseStream openFull(@NonNull ResponseBody body) {
        return new ModResponseStream(body);
    }

    private static Request buildRequest(String url, long offset) {
        Request.Builder builder = new Request.Builder().url(url).cacheControl(client).get();
        // An offset of 0 or less sends a plain request, which is expected to get a 200.
        if (offset > 0) {
            builder.addHeader("Range", "bytes=" + offset + "-");
        }
        return builder.build();
    }

    /**
     * Built on every call, with a 15 second connect timeout, a 10 second read timeout and
     * redirects followed.
     */
    private static OkHttpClient newClient() {
        return HttpClientHolder.newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .followRedirects(true)
                .build();
    }

    private static HttpByteRange parseRange(String contentRange) throws ModException {
        try {
            HttpByteRange range = HttpByteRange.parse(contentRange);
            // A range with neither an end nor a total length is rejected with code 260, as is any
            // parse failure.
            if (range.hasEnd() || range.hasTotalLength()) {
                return range;
            }
            throw new ModException(260, contentRange);
        } catch (Exception e) {
            throw new ModException(260, e);
        }
    }
}
