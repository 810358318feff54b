/*
 * Immutable outcome of one send attempt: the events involved, the bytes sent, a status that is
 * either an HTTP code or a negative internal code, and optional timing stats. Only a status of 200
 * counts as success.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.Nullable;

import java.util.List;

class ReportResult2 {
    @Nullable
    private final List<InfoEyesEvent> events;
    private final int statusCode; // 服务器返回值或内部错误码
    private final int contentLength;

    @Nullable
    private final ReportStats stats;

    ReportResult2(@Nullable List<InfoEyesEvent> events, int statusCode) {
        // Used for failures before any request, with length 0 and no stats.
        this(events, 0, statusCode, null);
    }

    ReportResult2(@Nullable List<InfoEyesEvent> events, int contentLength, int statusCode, @Nullable ReportStats stats) {
        this.events = events;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.stats = stats;
    }

    public boolean isSuccess() {
        // Any other code, including other 2xx codes and every negative internal code, counts as
        // failure.
        return 200 == statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getContentLength() {
        return contentLength;
    }

    @Nullable
    public List<InfoEyesEvent> getEvents() {
        return events;
    }

    @Nullable
    public ReportStats getStats() {
        return stats;
    }
}
