package com.bilibili.bangumi.ui.common.monitor.page;

import android.os.SystemClock;
import android.view.View;

import com.bilibili.lib.ui.BaseFragment;

import tv.danmaku.android.log.BLog;

/**
 * A bangumi page fragment that logs how its load ended and how long after the page was created.
 */
public abstract class BaseMonitorFragment extends BaseFragment {
    private final long createdAt = SystemClock.elapsedRealtime();

    protected void reportLoadSuccess(View view) {
        BLog.i("BangumiPageMonitor", getClass().getSimpleName() + " loaded in " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
    }

    protected void reportLoadFailure(View view) {
        BLog.w("BangumiPageMonitor", getClass().getSimpleName() + " failed to load after " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
    }
}
