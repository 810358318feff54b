/*
 * Lets a DelegatingBridge receive LoginOnlyCallback results by passing each uri and flag to its
 * openUri; instances come only from wrap.
 */
package com.bilibili.lib.biliweb;

import android.net.Uri;

final class UriResultAdapterV2 implements LoginOnlyCallback.OnLoginResultListener {

    private final BiliWebViewConfigHolder.DelegatingBridge source;

    private UriResultAdapterV2(BiliWebViewConfigHolder.DelegatingBridge source) {
        this.source = source;
    }

    static LoginOnlyCallback.OnLoginResultListener wrap(BiliWebViewConfigHolder.DelegatingBridge source) {
        return new UriResultAdapterV2(source);
    }

    @Override
    public void onResult(Uri uri, boolean specified) {
        source.openUri(uri, specified);
    }
}
