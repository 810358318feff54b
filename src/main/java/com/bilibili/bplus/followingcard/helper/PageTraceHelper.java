/*
 * Measures how long a page stays shown and reports it. The builder collects tab and argument
 * fields into an event, show() stamps the start time, and hide() writes the elapsed seconds into
 * the event message, reports the event and clears the stamp.
 */
package com.bilibili.bplus.followingcard.helper;

import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;

import tv.danmaku.android.log.BLog;

/**
 * 记录页面time
 */
public class PageTraceHelper {

    public static TraceBuilder newBuilder(String eventId) {
        return new TraceBuilder(eventId);
    }

    public static class TraceBuilder {
        public TraceBuilder setPageTab(String pageTab) {
            builder.pageTab(pageTab);
            return this;
        }

        public TraceBuilder setArgs(String args) {
            builder.args(args);
            return this;
        }

        public TraceBuilder setArgs2(String args) {
            builder.args2(args);
            return this;
        }

        public TraceBuilder setArgs3(String args) {
            builder.args3(args);
            return this;
        }

        public PageTrace build() {
            return new PageTrace(builder);
        }

        private TraceBuilder(String event) {
            builder = new FollowDynamicEvent.Builder(event);
        }

        private FollowDynamicEvent.Builder builder;
    }

    public static class PageTrace {

        public PageTrace(FollowDynamicEvent.Builder builder) {
            this.event = builder.build();
        }

        public void show() {
            showTime = System.currentTimeMillis();

            BLog.i("PageTraceTimeHelper", "onShow : " + event.toString());
        }

        public void hide() {
            // showTime is -1 before show() and after each hide(), so a hide without a matching
            // show reports nothing.
            if (showTime > 0) {
                long duality = System.currentTimeMillis() - showTime;
                // Milliseconds become seconds as a float, so 1500 ms gives "1.5".
                event.msg = String.valueOf(1.0f * duality / 1000);
                FollowingTraceReporter.reportDynamicEvent(event);
                showTime = -1;

                BLog.i("PageTraceTimeHelper", "onHide : " + event.toString());
            }
        }

        /**
         * This changes the event that is already built, so the change appears in the next report.
         */
        public void setArgs3(String args) {
            event.args3 = args;
        }

        public FollowDynamicEvent event;

        private long showTime = -1;
    }

}
