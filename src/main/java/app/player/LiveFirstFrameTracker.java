/*
 * Keeps one static trace of live startup. startSession replaces the instance, each mark method
 * stores milliseconds since that start into a LiveStartupTrace field, and buildReportJson
 * serializes the trace. getInstance returns null until startSession first runs, so callers must
 * check it.
 */
package app.player;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.liveplayer.report.bean.LiveStartupTrace;

/**
 * 静态维持一个详情上下文
 */

public class LiveFirstFrameTracker {
    private static LiveFirstFrameTracker instance;

    public static @Nullable LiveFirstFrameTracker getInstance() {
        return instance;
    }

    public static void startSession() {
        instance = new LiveFirstFrameTracker(SystemClock.elapsedRealtime());
    }

    private LiveStartupTrace detailBean;
    private long          startRealtime;

    /**
     * The argument is SystemClock.elapsedRealtime() in milliseconds, while the trace's startTime
     * is wall-clock time.
     */
    private LiveFirstFrameTracker(long sessionStartNs) {
        startRealtime = sessionStartNs;

        detailBean = new LiveStartupTrace();
        detailBean.startTime = System.currentTimeMillis();
    }

    private long elapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startRealtime;
    }

    public void markRoomInitDone() {
        // Writes the same field as markAddPlayerFragment, so whichever runs later wins.
        detailBean.startInitPlayerView = elapsedSinceStart();
    }

    /**
     * The room adds its player fragment: the player view's init starts.
     */
    public void markAddPlayerFragment() {
        detailBean.startInitPlayerView = elapsedSinceStart();
    }

    public void markPlayViewLoaded() {
        detailBean.endInitPlayerView = elapsedSinceStart();
    }

    public void markPlayViewReady() {
        detailBean.willRequestPlayUrl = elapsedSinceStart();
    }

    public void markFrameShown() {
        detailBean.didRequestPlayUrl = elapsedSinceStart();
        // Besides the timestamp, this also counts one play-URL request on the trace.
        detailBean.countPlayUrlRequest();
    }

    public void markPlayUrlRequested() {
        detailBean.createPlayerItem = elapsedSinceStart();
    }

    public void markPlayUrlParsed() {
        detailBean.prepareToPlay = elapsedSinceStart();
    }

    public void markCdnConnected() {
        detailBean.preparedToPlay = elapsedSinceStart();
    }

    public void markIjkInitialized(long now) {
        // Uses the caller's timestamp instead of reading the clock, so now must come from
        // elapsedRealtime as well.
        detailBean.firstFrameCost = now - startRealtime;
    }

    public void markFailed() {
        // Failure and retry both mark the trace to be skipped.
        detailBean.skipReport = true;
    }

    public void markRetry() {
        detailBean.skipReport = true;
    }

    public @Nullable String buildReportJson() {
        return detailBean.toJsonString();
    }
}
