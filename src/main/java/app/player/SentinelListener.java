package app.player;

import com.bilibili.opd.app.sentinel.RecordInfo;

import tv.danmaku.android.log.BLog;

/**
 * Where a monitor sends its events: the app log under the tag "sentinel" (a test environment's
 * listener at debug level).
 */
public class SentinelListener {
    private final boolean debug;

    public SentinelListener(boolean debug) {
        this.debug = debug;
    }

    public void onEvent(RecordInfo recordInfo) {
        String line = recordInfo.mEvent + " duration=" + recordInfo.mDuration + " " + recordInfo.mExtras;
        if (debug) {
            BLog.d("sentinel", line);
        } else {
            BLog.i("sentinel", line);
        }
    }
}
