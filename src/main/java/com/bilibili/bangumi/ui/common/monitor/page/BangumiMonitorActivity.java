package com.bilibili.bangumi.ui.common.monitor.page;

import android.os.Bundle;
import android.os.SystemClock;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.android.log.BLog;

/**
 * A bangumi page activity that logs, under its page name, how long it took to be first shown.
 */
public abstract class BangumiMonitorActivity extends BaseToolbarActivity {
    private long createdAt;

    public abstract String getPageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdAt = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (createdAt > 0) {
            BLog.i("BangumiPageMonitor", getPageName() + " shown in " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
            createdAt = 0;
        }
    }
}
