/*
 * Forwards each uri and flag that LoginRouteCallback delivers to the wrapped DelegatingBridge's
 * openUri; instances come only from wrap.
 */
package com.bilibili.lib.biliweb;

import android.net.Uri;

final class UriResultAdapter implements LoginRouteCallback.OnResultListener {

    private final BiliWebViewConfigHolder.DelegatingBridge source;

    private UriResultAdapter(BiliWebViewConfigHolder.DelegatingBridge source) {
        this.source = source;
    }

    static LoginRouteCallback.OnResultListener wrap(BiliWebViewConfigHolder.DelegatingBridge source) {
        return new UriResultAdapter(source);
    }

    @Override
    public void onResult(Uri uri, boolean specified) {
        source.openUri(uri, specified);
    }
}
