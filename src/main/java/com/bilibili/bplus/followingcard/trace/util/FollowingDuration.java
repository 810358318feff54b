/*
 * Keeps one app-wide timing session for the following home page and reports it as a
 * dt_index_duration event. reset starts the session, onStart and onStop bracket each visible
 * stretch, onSubPage counts sub-page visits, and record sends total seconds, home seconds and the
 * visit count together with the previous tab.
 */
package com.bilibili.bplus.followingcard.trace.util;

import android.util.Log;

import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;

import java.util.Locale;

public enum FollowingDuration {
    INSTANCE;

    /**
     * last is the session start set by reset; times counts onSubPage calls since then.
     */
    private long last;
    private int times;

    /**
     * lastHome is set by onStart; homeTime sums milliseconds from onStop until record turns it
     * into whole seconds.
     */
    private long lastHome, homeTime;
    private int totalTime;

    public void reset() {
        last = System.currentTimeMillis();
        times = 0;

        homeTime = 0;
        totalTime = 0;
    }

    public void record() {
        long now = System.currentTimeMillis();
        // Time since reset in seconds, rounded up: 61200 ms gives 62.
        this.totalTime = (int) Math.ceil((now - last) / 1000.0);

        // homeTime is rounded up to whole seconds before reporting
        homeTime += (now - lastHome);
        homeTime = (int) Math.ceil(homeTime / 1000.0);

        // Example: 62 s total, 40 s on the home page and 3 sub-page visits give "62;40;3".
        String msg = String.format(Locale.getDefault(), "%d;%d;%d", totalTime, homeTime, times);
        Log.e("FollowingDuration", msg);

        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_index_duration")
                        .pageTab(TracePageTabHolder.getInstance().getPreviousTab())
                        .status()
                        .msg(msg)
                        .build()
        );
    }

    public void onSubPage() {
        times++;
    }

    public void onStop() {
        long now = System.currentTimeMillis();
        // Adds the span since the matching onStart, so each onStart is expected to come before its
        // onStop.
        homeTime += (now - lastHome);
    }

    public void onStart() {
        lastHome = System.currentTimeMillis();
    }
}
