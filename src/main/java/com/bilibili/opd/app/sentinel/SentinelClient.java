package com.bilibili.opd.app.sentinel;

import app.player.SentinelListener;
import common.SentinelLogHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A module's monitor: it makes the events that the module reports. */
public class SentinelClient {
    final String clientId;
    final String module;
    final SentinelConfigBuilder config;
    volatile String userId;
    String environment;
    boolean debug;
    boolean qaTest;
    boolean enabled = true;
    boolean mainProcess = true;
    SentinelListener listener;
    SentinelLogHandler logHandler;
    final List<SentinelEventHandler> handlers = new CopyOnWriteArrayList<>();

    SentinelClient(String clientId, String module, SentinelConfigBuilder config) {
        this.clientId = clientId;
        this.module = module;
        this.config = config;
    }

    /** Later events are the given user's (a mid, "0" signed out). */
    public void track(String userId) {
        this.userId = userId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SentinelEvent newEvent(String event, String subEvent) {
        return new SentinelEvent(this, event, subEvent);
    }

    public SentinelEvent createEvent(String event, String subEvent) {
        return newEvent(event, subEvent);
    }

    /** A log in the small-app runtime's form, reported through the log handler. */
    public SentinelLogBuilder newLog(String event, String subEvent) {
        return new SentinelLogBuilder(this, event, subEvent);
    }

    public boolean isDebug() {
        return debug;
    }

    /** Every event that is reported passes the handlers first; one that returns true keeps it. */
    public void addEventHandler(SentinelEventHandler handler) {
        handlers.add(handler);
    }
}
