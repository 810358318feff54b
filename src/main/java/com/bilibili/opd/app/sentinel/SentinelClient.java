package com.bilibili.opd.app.sentinel;

/** A module's monitor: it makes the events that the module reports. */
public class SentinelClient {
    final String clientId;
    final String module;
    final SentinelConfigBuilder config;

    SentinelClient(String clientId, String module, SentinelConfigBuilder config) {
        this.clientId = clientId;
        this.module = module;
        this.config = config;
    }

    public SentinelEvent newEvent(String event, String subEvent) {
        return new SentinelEvent(this, event, subEvent);
    }
}
