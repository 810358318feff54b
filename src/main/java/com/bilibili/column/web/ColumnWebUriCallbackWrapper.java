package com.bilibili.column.web;

import android.net.Uri;

/**
 * Does the same forwarding as ColumnWebUriCallback, but for ColumnLoginDelegate.UriCallback. Both
 * paths end in openUri on the bridge.
 */
final class ColumnWebUriCallbackWrapper implements ColumnLoginDelegate.UriCallback {

    private final ColumnWebViewConfigHolder.DelegatingJsBridge callback;

    static ColumnLoginDelegate.UriCallback create(ColumnWebViewConfigHolder.DelegatingJsBridge callback) {
        return new ColumnWebUriCallbackWrapper(callback);
    }

    private ColumnWebUriCallbackWrapper(ColumnWebViewConfigHolder.DelegatingJsBridge callback) {
        this.callback = callback;
    }

    @Override
    public void onUriResult(Uri uri, boolean result) {
        this.callback.openUri(uri, result);
    }
}
