package com.bilibili.lib.downloader;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import app.player.HttpClientHolder;

import com.bilibili.lib.downloader.core.DownloadError;
import com.bilibili.lib.downloader.core.DownloadListener2;
import com.bilibili.lib.downloader.core.DownloadProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads requests over the app's HTTP client, on its own threads or, for a synchronous request,
 * on the caller's. The listener hears progress, then onStart when the file is complete and has
 * passed the request's check, or onFailure: 1201 when canceled, 1202 when the check refuses the
 * file, else the HTTP status or -1 for an I/O failure.
 */
public class DefaultDownloadProcessor implements DownloadProcessor {

    private final ExecutorService executor;
    private final AtomicInteger queued = new AtomicInteger();

    public DefaultDownloadProcessor() {
        this(2);
    }

    public DefaultDownloadProcessor(int threads) {
        executor = Executors.newFixedThreadPool(threads);
    }

    @Override
    public DownloadProcessor withContext(Context context) {
        // the downloads go through the app's HTTP client and need no context
        return this;
    }

    /** Queues the request (or runs a synchronous one now); returns how many came before it. */
    @Override
    public int getPriority(@NonNull final DownloadRequest request) {
        int before = queued.getAndIncrement();
        if (request.isSynchronous()) {
            run(request);
        } else {
            executor.execute(() -> run(request));
        }
        return before;
    }

    @Override
    public void process(DownloadRequest request) {
        try {
            download(request);
            DownloadListener2 listener = request.getListener();
            if (listener != null) {
                listener.onStart(request);
            }
        } catch (DownloadError e) {
            DownloadListener2 listener = request.getListener();
            if (listener != null) {
                listener.onFailure(request, e.getErrorCode(), e.getMessage());
            }
        }
    }

    private void run(DownloadRequest request) {
        try {
            process(request);
        } finally {
            queued.decrementAndGet();
        }
    }

    private void download(DownloadRequest request) throws DownloadError {
        File dest = request.getDestFile();
        if (request.isOverwrite() || !request.isResumable()) {
            dest.delete();
        }
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long offset = dest.isFile() ? dest.length() : 0;
        Request.Builder http = new Request.Builder().url(request.getUri().toString());
        if (offset > 0) {
            http.header("Range", "bytes=" + offset + "-");
        }
        long start = SystemClock.elapsedRealtime();
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(http.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new DownloadError(response.code(), "HTTP " + response.code() + " for " + request.getUri());
            }
            if (response.code() != 206) {
                offset = 0;
            }
            long total = offset + body.contentLength();
            long current = offset;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(dest, offset > 0)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (request.isCanceled()) {
                        throw new DownloadError(1201, "canceled");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    DownloadListener2 listener = request.getListener();
                    if (listener != null) {
                        listener.onProgress(request, total, current, total > 0 ? (int) (current * 100 / total) : 0,
                                SystemClock.elapsedRealtime() - start);
                    }
                }
            }
        } catch (IOException e) {
            throw new DownloadError(-1, String.valueOf(e.getMessage()), e);
        }
        if (request.getVerifier() != null) {
            request.getVerifier().validate(request);
        }
    }
}
