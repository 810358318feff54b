/*
 * Sends report tasks to the InfoEyesManager singleton. Every public method only upcasts its task
 * to ReportTask and calls the private method, which passes the enabled flag, the task's event id
 * and the task's arguments. The overload used does not change what is sent.
 */
package com.bilibili.bilibililive.ui.livestreaming.report;

import app.player.EventReportTask;
import app.player.ReportTask;
import app.player.ShowReportTask;
import app.player.TraceReportTask;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class LiveReportHelper {
    /**
     * Passed as the first argument of every report call. Nothing in this class reassigns it, so
     * that argument is always false.
     */
    private static boolean enabled = false;

    private static void reportEvent(ReportTask task) {
        InfoEyesManager.getInstance().report(enabled, task.getEventId(), task.getArgs());
    }

    public static void reportEvent(EventReportTask eventReportTask) {
        reportEvent((ReportTask) eventReportTask);
    }

    public static void reportEvent(TraceReportTask traceReportTask) {
        reportEvent((ReportTask) traceReportTask);
    }

    public static void reportEvent(ShowReportTask showReportTask) {
        reportEvent((ReportTask) showReportTask);
    }

    public static void reportEventLegacy(ShowReportTask showReportTask) {
        reportEvent((ReportTask) showReportTask);
    }
}
