/*
 * Measures time spent on the following tab and reports it through the trace reporter in whole
 * seconds. It reports "index" for each stretch the tab's fragment is started and "sum" for each
 * foreground stretch while the tab is selected. All state is static: a tracking flag and two
 * elapsed-realtime start stamps, where zero means no interval is open. Selecting the tab opens
 * both intervals and turns tracking on, unselecting it closes both and turns tracking off, and
 * fragment and app foreground/background events act only while tracking is on.
 */
package app.player;

import android.os.SystemClock;

import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;

import tv.danmaku.android.log.BLog;

public class FollowingDurationTracer {
    private static final String TAG = FollowingDurationTracer.class.getSimpleName();
    private static boolean tracking = false;
    private static long indexStartTime, sumStartTime;

    public static void onAppForeground() {
        BLog.d(TAG, "onAppForeground:" + now());
        if (tracking) {
            sumStartTime = now();
        }
    }

    public static void onAppBackground() {
        BLog.d(TAG, "onAppBackground:" + now());
        if (tracking) {
            reportSum();
        }
    }

    public static void onFollowingTabSelected() {
        BLog.d(TAG, "onFollowingTabSelected:" + now());
        indexStartTime = now();
        sumStartTime = now();
        tracking = true;
    }

    public static void onFollowingTabUnselected() {
        BLog.d(TAG, "onFollowingTabUnselect:" + now());
        reportIndex();
        tracking = false;
        reportSum();
    }

    public static void onFollowingFragmentStart() {
        if (tracking) {
            BLog.d(TAG, "onFollowingFragmentStart:" + now());
            indexStartTime = now();
            if (sumStartTime == 0) {
                sumStartTime = now();
            }
            tracking = true;
        }

    }

    public static void onFollowingFragmentStop() {
        if (tracking) {
            BLog.d(TAG, "onFollowingFragmentStop:" + now());
            reportIndex();
        }
    }

    private static long now() {
        return SystemClock.elapsedRealtime();
    }

    private static void reportSum() {
        // Zero marks a closed interval, so a second background or unselect event in a row reports
        // nothing.
        if (sumStartTime != 0) {
            report("sum", now() - sumStartTime);
            sumStartTime = 0;
        }
    }

    private static void reportIndex() {
        if (indexStartTime != 0) {
            report("index", now() - indexStartTime);
            indexStartTime = 0;
        }
    }

    private static void report(String mark, long duration) {
        // 单位 秒
        String msg = String.valueOf(Math.round(duration / 1000.0f));
        BLog.i(TAG, "report  " + mark + "   " + msg + "   " + duration);
        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent
                        .Builder.eventId("dt_index_duration_new")
                        .mark(mark)
                        .msg(msg)
                        .build());
    }
}
