/*
 * Adapts the delegating JS bridge to an ExtraInfoSupplier that hands back the bridge's container
 * info.
 */
package com.bilibili.column.web;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.biliweb.MainsiteContainerCallback;

final class ExtraInfoProvider implements MainsiteContainerCallback.ExtraInfoSupplier {

    private final ColumnWebViewConfigHolder.DelegatingJsBridge configHolder;

    private ExtraInfoProvider(ColumnWebViewConfigHolder.DelegatingJsBridge configHolder) {
        this.configHolder = configHolder;
    }

    static MainsiteContainerCallback.ExtraInfoSupplier create(ColumnWebViewConfigHolder.DelegatingJsBridge configHolder) {
        return new ExtraInfoProvider(configHolder);
    }

    @Override
    public JSONObject provide() {
        // Nothing is cached; the bridge is asked again on every call.
        return configHolder.getExtraInfoContainerInfo();
    }
}
