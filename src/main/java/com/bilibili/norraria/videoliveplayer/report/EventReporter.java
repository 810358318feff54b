package com.bilibili.norraria.videoliveplayer.report;

import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask;

/** Sends the live module's report tasks. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(BaseReportTask task) {
        task.report();
    }
}
