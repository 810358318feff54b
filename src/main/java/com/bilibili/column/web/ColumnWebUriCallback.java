/*
 * Adapts a DelegatingJsBridge to LoginRouteCallback.OnResultListener. Each onResult passes its uri
 * and boolean unchanged to the bridge's openUri. The constructor is private, so the static create
 * method is the only way to build one.
 */
package com.bilibili.column.web;

import android.net.Uri;

import com.bilibili.lib.biliweb.LoginRouteCallback;

final class ColumnWebUriCallback implements LoginRouteCallback.OnResultListener {

    private final ColumnWebViewConfigHolder.DelegatingJsBridge callback;

    static LoginRouteCallback.OnResultListener create(ColumnWebViewConfigHolder.DelegatingJsBridge callback) {
        return new ColumnWebUriCallback(callback);
    }

    private ColumnWebUriCallback(ColumnWebViewConfigHolder.DelegatingJsBridge callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Uri uri, boolean result) {
        this.callback.openUri(uri, result);
    }
}
