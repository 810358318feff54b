package tv.danmaku.biliplayer.features.report;

import tv.danmaku.android.log.BLog;

/**
 * The record of one danmaku load, from start to stop: its scene, the last stage it reached (1
 * local, 2 new remote, 3 local fallback), how many tries succeeded or failed, the video it failed
 * for and why a stage was skipped. stop writes the record to the player log and clears it.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private int scene;
    private int stage;
    private int successes;
    private int failures;
    private long failedAvid;
    private String skipReason;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int scene) {
        this.scene = scene;
        stage = successes = failures = 0;
        failedAvid = 0;
        skipReason = null;
    }

    public synchronized void stop() {
        BLog.i("DanmakuLoadReport", "scene=" + scene + " stage=" + stage + " success=" + successes
                + " failure=" + failures + " avid=" + failedAvid + " skip=" + skipReason);
        start(0);
    }

    public synchronized void recordStage(int stage) {
        this.stage = stage;
    }

    public synchronized void recordSuccess() {
        successes++;
    }

    public synchronized void recordFailure() {
        failures++;
    }

    public synchronized void recordAvid(long avid) {
        failedAvid = avid;
    }

    /**
     * The load failed for a video without an avid.
     */
    public synchronized void recordNoAvid() {
        failedAvid = -1;
    }

    public synchronized void recordSkip(int loadType, int code, String reason) {
        skipReason = reason;
    }
}
