/*
 * Turns lists of events into HTTP POSTs and reports each outcome to a listener. report either
 * sends at once on the caller's thread, or, when the config has debug on and the channel is not
 * "test", passes events to a SendBuffer whose flush callback sends them later. sendEvents groups
 * events through EventBatchCollector, posts each batch with sendBatch, and calls the listener once
 * per batch, or once with a negative code when nothing can be sent. The codes are -2 for no URL,
 * -3 for nothing to send, -4 for a connection or unexpected failure, -5 for I/O failure during the
 * exchange and -6 for running out of memory while building.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class EventReporter {
    /**
     * Decided once in the constructor, so later config changes do not switch between direct and
     * buffered sending.
     */
    private final boolean asyncEnabled;
    @Nullable
    private SendBuffer asyncQueue;
    private ReportListener listener;

    public interface ReportListener {
        void onReportResult(ReportResult2 result);
    }

    public EventReporter(ReportListener listener) {
        this.listener = listener;
        asyncEnabled = shouldUseAsync();
        if (asyncEnabled) {
            asyncQueue = new SendBuffer(new SendBuffer.SendCallback() {
                @Override
                public void onFlush(@NonNull List<InfoEyesEvent> events) {
                    sendEvents(events);
                }
            });
        }
    }

    private boolean shouldUseAsync() {
        boolean isTest = InfoEyesManager.getInstance().isTestMode();
        boolean isDebug = InfoEyesCore.getInstance().getConfig().debug;
        return !isTest && isDebug;
    }

    public void report(@NonNull List<InfoEyesEvent> events) {
        if (asyncEnabled) {
            if (asyncQueue != null) {
                asyncQueue.addEvents(events);
            }
        } else {
            sendEvents(events);
        }
    }

    private void sendEvents(@NonNull List<InfoEyesEvent> events) {
        String url = InfoEyesCore.getInstance().getUrl();
        // With no upload URL, all events go back with -2, and the listener then writes them to the
        // cache.
        if (TextUtils.isEmpty(url)) {
            // 上报地址为空
            listener.onReportResult(new ReportResult2(events, -2));
            return;
        }

        EventBatchCollector collector = new EventBatchCollector();
        collector.addAll(events);
        List<EventBatch> batches = null;
        try {
            // OutOfMemoryError is caught only while building batches; it is passed to
            // ErrorReporter2 and the events are returned with -6.
            batches = collector.build();
        } catch (OutOfMemoryError e) {
            ErrorReporter2.report(e);
            // 构建请求时内存不足
            listener.onReportResult(new ReportResult2(events, -6));
            return;
        }
        if (batches == null || batches.isEmpty()) {
            // 没有可上报的内容
            listener.onReportResult(new ReportResult2(events, -3));
        } else {
            for (EventBatch b : batches) {
                // Each batch gets its own listener call carrying only that batch's events, and a
                // failed batch does not stop the later ones.
                ReportResult2 result = sendBatch(b);
                listener.onReportResult(result);
            }
        }
    }

    @NonNull
    private ReportResult2 sendBatch(EventBatch batch) {
        if (batch == null) {
            // A null batch or a null payload yields -3 with no events attached, so the listener
            // has nothing to store again.
            return new ReportResult2(null, -3);
        }

        byte[] content = batch.getPayload();
        if (content == null) {
            return new ReportResult2(null, -3);
        }

        ReportStats.ReportStatsBuilder statsBuilder = new ReportStats.ReportStatsBuilder(batch.getUrl());
        long startTime = System.currentTimeMillis();
        int length = content.length;
        statsBuilder.setStartTime(startTime)
                .setContentLength(length);

        URL url;
        HttpURLConnection conn = null;
        int statusCode;
        try {
            url = new URL(batch.getUrl());
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            statsBuilder.setStatusCode(-1)
                    .setError(e)
                    .setDuration(System.currentTimeMillis() - startTime);
            // Failing to open the connection gives content length 0 and status -4, with stats
            // status -1 and the error recorded.
            return new ReportResult2(batch.getEvents(), 0, -4, statsBuilder.build());
        }
        // Redirects are not followed, so a 3xx response ends as that status code and is not
        // counted as success.
        conn.setInstanceFollowRedirects(false);
        conn.setDoOutput(true);
        conn.setConnectTimeout(60000);
        // ContentEncoding 头
        if (batch.isCompressed()) {
            // 内容压缩
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        // 事件条数
        conn.setRequestProperty("infoeyes-events", "" + batch.getEvents().size());

        OutputStream os = null;
        InputStream is = null;
        try {
            // Fixed-length streaming must be set before getOutputStream; it sends the body with
            // its known length instead of buffering it.
            conn.setFixedLengthStreamingMode(length);
            os = conn.getOutputStream();
            os.write(content, 0, length);

            is = conn.getInputStream();

            statusCode = conn.getResponseCode();

            // report stats
            statsBuilder.setStatusCode(statusCode)
                    .setDuration(System.currentTimeMillis() - startTime);
        } catch (IOException e) {
            statsBuilder.setStatusCode(-1)
                    .setError(e)
                    .setDuration(System.currentTimeMillis() - startTime);
            statusCode = -5;
        } catch (Throwable e) {
            statsBuilder.setStatusCode(-1)
                    .setError(e)
                    .setDuration(System.currentTimeMillis() - startTime);
            statusCode = -4;
        } finally {
            // Close failures are ignored, and disconnect runs on every path after the connection
            // has been opened.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
            conn.disconnect();
        }

        // Only a status of exactly 200 counts as success in ReportResult2; the length is the body
        // size in bytes, compressed when compression is on.
        return new ReportResult2(batch.getEvents(), length, statusCode, statsBuilder.build());
    }
}
