package com.bilibili.opd.app.sentinel;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * One monitored event with its extras. report() sends it, as a line of the app log under the tag
 * "sentinel", with the share of events that its monitor type's rate admits (the threshold for a
 * type without a rate; every event of a debug monitor or a whitelisted user or device).
 */
public class SentinelEvent {
    static final int TYPE_COUNT = 2;
    static final int TYPE_SUCCESS_RATE = 4;
    static final int TYPE_ERROR = 8;

    private final SentinelClient client;
    private final String event;
    private final String subEvent;
    private final Map<String, String> extras = new HashMap<>();
    private int type = TYPE_COUNT;
    private boolean force;

    SentinelEvent(SentinelClient client, String event, String subEvent) {
        this.client = client;
        this.event = event;
        this.subEvent = subEvent;
    }

    public SentinelEvent putExtras(Map<String, String> extras) {
        this.extras.putAll(extras);
        return this;
    }

    public SentinelEvent putExtraString(String key, String value) {
        extras.put(key, value);
        return this;
    }

    public SentinelEvent monitorByCount() {
        type = TYPE_COUNT;
        return this;
    }

    /** With monitor false the event still counts, but as a plain count. */
    public SentinelEvent monitorBySucRate(boolean monitor) {
        type = monitor ? TYPE_SUCCESS_RATE : TYPE_COUNT;
        return this;
    }

    /** How long the monitored work took, in milliseconds. */
    public SentinelEvent duration(long millis) {
        extras.put("duration", String.valueOf(millis));
        return this;
    }

    /** An error event: its message and the cause's type go into the extras. */
    public SentinelEvent error(String message, Throwable cause) {
        type = TYPE_ERROR;
        extras.put("error", message);
        if (cause != null) {
            extras.put("exception", cause.getClass().getName());
        }
        return this;
    }

    public boolean containsType(int type) {
        return this.type == type;
    }

    /** The event is sent whatever its monitor type's rate, as a whitelisted user's is. */
    public SentinelEvent whiteList() {
        force = true;
        return this;
    }

    public SentinelEvent forceReport(boolean force) {
        this.force = force;
        return this;
    }

    public void report() {
        if (!client.enabled) {
            return;
        }
        for (SentinelEventHandler handler : client.handlers) {
            if (handler.handle(this)) {
                return;
            }
        }
        int rate = force || client.debug || client.config.isWhitelisted(client.userId, client.clientId)
                ? 100 : client.config.rateMap.get(type, client.config.threshold);
        if (rate >= 100 || Math.random() * 100 < rate) {
            if (client.listener != null) {
                String duration = extras.get("duration");
                client.listener.onEvent(new RecordInfo(client.module + " " + event + "/" + subEvent,
                        duration == null ? 0 : Long.parseLong(duration), extras));
                return;
            }
            BLog.i("sentinel", client.module + " " + event + "/" + subEvent + " type=" + type
                    + " client=" + client.clientId + " user=" + client.userId + " env=" + client.environment
                    + (client.qaTest ? " qa" : "") + (client.mainProcess ? "" : " sub") + " " + extras);
        }
    }
}
