/*
 * Adapts a DownloadRequest to Rx's Cancellable, so cancelling the Rx side cancels the wrapped
 * download request.
 */
package com.bilibili.music.app.base.download;

import com.bilibili.lib.downloader.DownloadRequest;

import rx.functions.Cancellable;

final class RequestCanceller implements Cancellable {

    private final DownloadRequest request;

    private RequestCanceller(DownloadRequest request) {
        this.request = request;
    }

    static Cancellable create(DownloadRequest request) {
        return new RequestCanceller(request);
    }

    @Override
    public void cancel() {
        request.cancel();
    }
}
