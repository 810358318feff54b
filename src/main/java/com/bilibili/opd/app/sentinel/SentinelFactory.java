package com.bilibili.opd.app.sentinel;

import android.content.Context;

/** Builds the monitor of one module. */
public class SentinelFactory {
    private final Context context;
    private String clientId;
    private String module;
    private SentinelConfigBuilder config = SentinelConfigBuilder.newBuilder();

    private SentinelFactory(Context context) {
        this.context = context;
    }

    public static SentinelFactory with(Context context) {
        return new SentinelFactory(context);
    }

    public SentinelFactory setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SentinelFactory setModule(String module) {
        this.module = module;
        return this;
    }

    public SentinelFactory setConfig(SentinelConfigBuilder config) {
        this.config = config;
        return this;
    }

    public SentinelClient build() {
        return new SentinelClient(clientId, module, config);
    }
}
