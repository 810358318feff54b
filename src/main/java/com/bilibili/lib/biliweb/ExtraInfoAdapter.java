/*
 * Exposes a DelegatingBridge as an ExtraInfoSupplier. Each provide call asks the bridge again
 * through getExtraInfoContainerInfo; instances come only from wrap.
 */
package com.bilibili.lib.biliweb;

import com.alibaba.fastjson.JSONObject;

final class ExtraInfoAdapter implements MainsiteContainerCallback.ExtraInfoSupplier {

    private final BiliWebViewConfigHolder.DelegatingBridge source;

    private ExtraInfoAdapter(BiliWebViewConfigHolder.DelegatingBridge source) {
        this.source = source;
    }

    static MainsiteContainerCallback.ExtraInfoSupplier wrap(BiliWebViewConfigHolder.DelegatingBridge source) {
        return new ExtraInfoAdapter(source);
    }

    @Override
    public JSONObject provide() {
        return source.getExtraInfoContainerInfo();
    }
}
