/*
 * Lazily creates one shared holder for a trace id string, which stays null until setTraceId is
 * called.
 */
package com.bilibili.bplus.followingcard.trace.util;

public class TraceIdHolder {

    private static TraceIdHolder instance;
    private String traceId;

    private TraceIdHolder() {
    }

    public static TraceIdHolder getInstance() {
        // Checks once without the lock and again inside it, so only the first caller that still
        // finds it null creates the instance.
        if (instance == null) {
            synchronized (TraceIdHolder.class) {
                if (instance == null) {
                    instance = new TraceIdHolder();
                }
            }
        }

        return instance;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
