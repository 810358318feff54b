package com.bilibili.lib.fasthybrid.utils.downloader;

import android.os.Handler;

/** The download manager under the name the debug package loader submits to. */
public class DownloadProcessorImpl extends DownloadManager {

    public DownloadProcessorImpl(int threads, Handler callbackHandler) {
        super(threads, callbackHandler);
    }

    public void submit(DownloadRequest request) {
        enqueue(request);
    }
}
