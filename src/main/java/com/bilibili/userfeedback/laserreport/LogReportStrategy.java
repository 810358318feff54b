package com.bilibili.userfeedback.laserreport;

/**
 * How a manual log report goes: the account it is for, the least time between two reports (ms),
 * the tag and hint sent with the logs, and whether the logs are deleted once sent.
 */
public class LogReportStrategy {
    final long mid;
    final long interval;
    final String reportTag;
    final String reportHint;
    final boolean delLogAfterReport;

    LogReportStrategy(long mid, long interval, String reportTag, String reportHint, boolean delLogAfterReport) {
        this.mid = mid;
        this.interval = interval;
        this.reportTag = reportTag;
        this.reportHint = reportHint;
        this.delLogAfterReport = delLogAfterReport;
    }
}
