package tv.danmaku.biliplayer.features.report;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * The record of one danmaku load, from start to stop: its scene, the last stage it reached (1
 * local, 2 new remote, 3 local fallback), how many tries succeeded or failed, the video it failed
 * for and why a stage was skipped. stop writes the record to the player log, hands a failed load to
 * the callback registered for its video (unless one already reported it) and clears it.
 */
public class ReportManager {

    private static final ReportManager INSTANCE = new ReportManager();

    private int scene;
    private int stage;
    private int successes;
    private int failures;
    private long failedAvid;
    private String skipReason;
    private boolean reported;
    private final Map<Long, DanmakuReportCallback> callbacks = new HashMap<>();

    public interface DanmakuReportCallback {
        void onFlagHit(int loadType, int code, boolean allHitSuccess);

        void onDanmakuLoad(int scene, long processType, int state, int errorCode, int severCode, String serverHost,
                           int danmakuType, long size, String md5, int costTimeMcs, int loadType, int retryCode);
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int scene) {
        this.scene = scene;
        stage = successes = failures = 0;
        failedAvid = 0;
        skipReason = null;
        reported = false;
    }

    public synchronized void stop() {
        BLog.i("DanmakuLoadReport", "scene=" + scene + " stage=" + stage + " success=" + successes
                + " failure=" + failures + " avid=" + failedAvid + " skip=" + skipReason);
        DanmakuReportCallback callback = callbacks.get(failedAvid);
        if (callback != null && !reported) {
            // state 0: the load failed; the error code counts the failed tries
            callback.onDanmakuLoad(scene, stage, 0, failures, 0, null, 0, 0, null, 0, stage, 0);
        }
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

    public synchronized void register(long avid, DanmakuReportCallback callback) {
        callbacks.put(avid, callback);
    }

    public synchronized void unregister(long avid) {
        callbacks.remove(avid);
    }

    public synchronized void markReported() {
        reported = true;
    }
}
