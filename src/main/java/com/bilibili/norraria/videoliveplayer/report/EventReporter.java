package com.bilibili.norraria.videoliveplayer.report;

import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;

/**
 * Sends the live module's report tasks; an instance builds one click event
 * (instance().event(id).param(encoded).report()).
 */
public class EventReporter {
    private String eventId;
    private String params;

    public EventReporter() {
    }

    public static void report(BaseReportTask task) {
        task.report();
    }

    public static EventReporter instance() {
        return new EventReporter();
    }

    public EventReporter event(String eventId) {
        this.eventId = eventId;
        return this;
    }

    /** The event's parameters, already URL-encoded. */
    public EventReporter param(String encodedParams) {
        this.params = encodedParams;
        return this;
    }

    public void report() {
        LiveClickEventTask.Builder builder = new LiveClickEventTask.Builder().setEventId(eventId);
        if (params != null) {
            builder.setParams(params);
        }
        report(builder.build());
    }
}
