package com.bilibili.userfeedback.laserreport;

public class LogStrategyBuilder {
    private long mid;
    private long interval;
    private String reportTag;
    private String reportHint;
    private boolean delLogAfterReport;

    public LogStrategyBuilder setMid(long mid) {
        this.mid = mid;
        return this;
    }

    public LogStrategyBuilder setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public LogStrategyBuilder setReportTag(String reportTag) {
        this.reportTag = reportTag;
        return this;
    }

    public LogStrategyBuilder setReportHint(String reportHint) {
        this.reportHint = reportHint;
        return this;
    }

    public LogStrategyBuilder setDelLogAfterReport(boolean delLogAfterReport) {
        this.delLogAfterReport = delLogAfterReport;
        return this;
    }

    public LogReportStrategy create() {
        return new LogReportStrategy(mid, interval, reportTag, reportHint, delLogAfterReport);
    }
}
