package com.bilibili.opd.app.sentinel;

import android.content.Context;

/** Builds the monitor of one module. */
public class SentinelFactory {
    private final Context context;
    private String clientId;
    private String module;
    private String userId;
    private String environment;
    private boolean debug;
    private boolean qaTest;
    private boolean enabled = true;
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

    public SentinelFactory setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SentinelFactory setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }

    /** A debug monitor sends every event, whatever its rate. */
    public SentinelFactory setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** A QA monitor marks its events as test events. */
    public SentinelFactory setQaTest(boolean qaTest) {
        this.qaTest = qaTest;
        return this;
    }

    /** A disabled monitor sends nothing. */
    public SentinelFactory setEnableSentinel(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SentinelClient build() {
        SentinelClient client = new SentinelClient(clientId, module, config);
        client.userId = userId;
        client.environment = environment;
        client.debug = debug;
        client.qaTest = qaTest;
        client.enabled = enabled;
        return client;
    }
}
