package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Figures of one upload request, handed to the delegate as extra params.
 */
final class ReportStats {
    private final String url;
    private final long startTime;
    private final int contentLength;
    private final int statusCode;
    private final long duration;
    @Nullable
    private final Throwable error;

    private ReportStats(ReportStatsBuilder b) {
        url = b.url;
        startTime = b.startTime;
        contentLength = b.contentLength;
        statusCode = b.statusCode;
        duration = b.duration;
        error = b.error;
    }

    @NonNull
    Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("start_time", String.valueOf(startTime));
        params.put("content_length", String.valueOf(contentLength));
        params.put("status_code", String.valueOf(statusCode));
        params.put("duration", String.valueOf(duration));
        if (error != null) {
            params.put("error", error.toString());
        }
        return params;
    }

    static final class ReportStatsBuilder {
        private final String url;
        private long startTime;
        private int contentLength;
        private int statusCode;
        private long duration;
        private Throwable error;

        ReportStatsBuilder(String url) {
            this.url = url;
        }

        ReportStatsBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        ReportStatsBuilder setContentLength(int contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        ReportStatsBuilder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        ReportStatsBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        ReportStatsBuilder setError(Throwable error) {
            this.error = error;
            return this;
        }

        ReportStats build() {
            return new ReportStats(this);
        }
    }
}
