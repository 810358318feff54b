package com.bilibili.lib.fasthybrid.utils.downloader;

import com.bilibili.lib.fasthybrid.utils.downloader.core.DownloadListener2;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One file to download (DownloadManager.enqueue): its url, the file it goes to, the listener, the
 * request headers, the connect/read timeout and the retry policy. forceDownload (overwrite)
 * downloads even when the file is there; resumable continues a partial file; deleteOnFailure
 * removes the partial file when the download fails. Each request has its own id.
 */
public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private File destFile;
    private DownloadListener2 listener;
    private int timeout = 15000;
    private RetryPolicy retryPolicy;
    private boolean resumable;
    private boolean force;
    private boolean deleteOnFailure = true;
    private boolean async = true;
    private volatile boolean canceled;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public File getDestFile() {
        return destFile;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public int getTimeout() {
        return timeout;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isForceDownload() {
        return force;
    }

    public boolean isDeleteOnFailure() {
        return deleteOnFailure;
    }

    public boolean isAsync() {
        return async;
    }

    public DownloadRequest setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public DownloadRequest listener(DownloadListener2 listener) {
        return setListener(listener);
    }

    public DownloadRequest setDestFile(File destFile) {
        this.destFile = destFile;
        return this;
    }

    public DownloadRequest destFile(File destFile) {
        return setDestFile(destFile);
    }

    public DownloadRequest setDestPath(String path) {
        return setDestFile(new File(path));
    }

    /** The connect and read timeout, in milliseconds (the retry policy's, when it has one). */
    public DownloadRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public DownloadRequest setStatusProvider(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setResumable(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest forceDownload(boolean force) {
        this.force = force;
        return this;
    }

    public DownloadRequest setOverwrite(boolean overwrite) {
        return forceDownload(overwrite);
    }

    public DownloadRequest deleteOnFailure(boolean delete) {
        this.deleteOnFailure = delete;
        return this;
    }

    /** False: the download runs on the thread that enqueues it. */
    public DownloadRequest setAsync(boolean async) {
        this.async = async;
        return this;
    }

    /** A queued request is dropped; a running one stops and fails as canceled. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled || (listener != null && listener.isCancelled());
    }
}
