package com.bilibili.lib.fasthybrid.utils.downloader;

import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadError;
import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadListener2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The small apps' downloader: each request is fetched over HTTP on one of its threads into
 * "<dest>.tmp", which becomes the destination file when complete. The listener hears the progress
 * (total, bytes so far, percent, bytes a second), then onStart when the file is complete (as the app's
 * other downloader, DefaultDownloadProcessor, calls it), or the failure with
 * its code: the HTTP status of a refused answer, ERROR_NETWORK for a connection or read that
 * failed after the retries, ERROR_FILE when the file can't be written, ERROR_CANCELED for a
 * canceled request. With a handler, the listener is called on its thread.
 */
public class DownloadManager {
    public static final int ERROR_NETWORK = 1100;
    public static final int ERROR_CANCELED = 1201;
    public static final int ERROR_FILE = 1202;

    private final ExecutorService executor;
    @Nullable
    private final Handler callbackHandler;

    public DownloadManager(int threads) {
        this(threads, null);
    }

    public DownloadManager(int threads, @Nullable Handler callbackHandler) {
        this.executor = Executors.newFixedThreadPool(Math.max(1, threads));
        this.callbackHandler = callbackHandler;
    }

    public void enqueue(final DownloadRequest request) {
        if (!request.isAsync()) {
            download(request);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
    }

    /** Running downloads go on to their end; queued ones are dropped. */
    public void shutdown() {
        executor.shutdownNow();
    }

    void download(DownloadRequest request) {
        File dest = request.getDestFile();
        try {
            if (request.isCanceled()) {
                throw new DownloadError(ERROR_CANCELED, "canceled");
            }
            if (dest == null) {
                throw new DownloadError(ERROR_FILE, "no destination file");
            }
            if (!dest.exists() || request.isForceDownload()) {
                fetch(request, dest);
            }
            deliverComplete(request);
        } catch (DownloadError e) {
            if (dest != null && request.isDeleteOnFailure()) {
                new File(dest.getPath() + ".tmp").delete();
            }
            deliverFailure(request, e.getErrorCode(), e.getMessage());
        }
    }

    private void fetch(DownloadRequest request, File dest) throws DownloadError {
        RetryPolicy policy = request.getRetryPolicy() != null ? request.getRetryPolicy() : new RetryPolicy(request.getTimeout(), 0, 1f);
        File tmp = new File(dest.getPath() + ".tmp");
        File parent = dest.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new DownloadError(ERROR_FILE, "can't create " + parent);
        }
        if (!request.isResumable()) {
            tmp.delete();
        }
        while (true) {
            try {
                transfer(request, tmp, policy.getCurrentTimeout());
                break;
            } catch (IOException e) {
                if (request.isCanceled() || !policy.retry()) {
                    throw new DownloadError(ERROR_NETWORK, String.valueOf(e.getMessage()), e);
                }
            }
        }
        if (dest.exists() && !dest.delete() || !tmp.renameTo(dest)) {
            throw new DownloadError(ERROR_FILE, "can't move the download to " + dest);
        }
    }

    private void transfer(DownloadRequest request, File tmp, int timeout) throws IOException, DownloadError {
        long offset = request.isResumable() && tmp.exists() ? tmp.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new DownloadError(code, "HTTP " + code + " " + connection.getResponseMessage());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            long length = connection.getContentLength();
            long total = length < 0 ? -1 : offset + length;
            long downloaded = offset;
            long start = SystemClock.elapsedRealtime();
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            RandomAccessFile out = null;
            try {
                out = new RandomAccessFile(tmp, "rw");
                out.setLength(offset);
                out.seek(offset);
            } catch (IOException e) {
                in.close();
                if (out != null) {
                    out.close();
                }
                throw new DownloadError(ERROR_FILE, String.valueOf(e.getMessage()), e);
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        throw new DownloadError(ERROR_CANCELED, "canceled");
                    }
                    out.write(buffer, 0, read);
                    downloaded += read;
                    request.setProgress(downloaded, total);
                    int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        deliverProgress(request, downloaded, total, percent, (downloaded - offset) * 1000 / elapsed);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable callback) {
        if (callbackHandler != null) {
            callbackHandler.post(callback);
        } else {
            callback.run();
        }
    }

    private void deliverComplete(final DownloadRequest request) {
        final DownloadListener2 listener = request.getListener();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(request);
                }
            });
        }
    }

    private void deliverFailure(final DownloadRequest request, final int code, final String message) {
        final DownloadListener2 listener = request.getListener();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(request, code, message);
                }
            });
        }
    }

    private void deliverProgress(final DownloadRequest request, final long downloaded, final long total,
                                 final int percent, final long speed) {
        final DownloadListener2 listener = request.getListener();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(request, total, downloaded, percent, speed);
                }
            });
        }
    }
}
