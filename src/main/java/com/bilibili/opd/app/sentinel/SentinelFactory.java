package com.bilibili.opd.app.sentinel;

import app.player.SentinelListener;
import common.SentinelLogHandler;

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
    private boolean mainProcess = true;
    private SentinelListener listener;
    private SentinelLogHandler logHandler;

    private SentinelFactory(Context context) {
        this.context = context;
    }

    public static SentinelFactory with(Context context) {
        return new SentinelFactory(context);
    }

    public static SentinelFactory create(Context context) {
        return with(context);
    }

    /** The user (mid) that the events are sent for. */
    public SentinelFactory setTag(String userId) {
        return setUserId(userId);
    }

    public SentinelFactory setModuleName(String module) {
        return setModule(module);
    }

    public SentinelFactory setEnabled(boolean enabled) {
        return setEnableSentinel(enabled);
    }

    public SentinelFactory setMainProcess(boolean mainProcess) {
        this.mainProcess = mainProcess;
        return this;
    }

    /** Where the events go instead of the plain log line. */
    public SentinelFactory setListener(SentinelListener listener) {
        this.listener = listener;
        return this;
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

    public SentinelFactory setLogHandler(SentinelLogHandler logHandler) {
        this.logHandler = logHandler;
        return this;
    }

    public SentinelClient build() {
        SentinelClient client = new SentinelClient(clientId, module, config);
        client.userId = userId;
        client.environment = environment;
        client.debug = debug;
        client.qaTest = qaTest;
        client.enabled = enabled;
        client.mainProcess = mainProcess;
        client.listener = listener;
        client.logHandler = logHandler;
        return client;
    }
}
