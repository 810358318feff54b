package com.bilibili.bangumi.ui.common.monitor.page;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.android.log.BLog;

/**
 * A bangumi page activity that logs, under its page name, how long it took to be first shown.
 */
public abstract class BangumiMonitorActivity extends BaseToolbarActivity {
    private long createdAt;
    private boolean shownLogged;

    public abstract String getPageName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdAt = SystemClock.elapsedRealtime();
        super.onCreate(savedInstanceState);
    }

    /** The page's data is there: logs the load as done, after how long. */
    protected void markPageLoadSuccess(View view) {
        BLog.i("BangumiPageMonitor", getPageName() + " loaded in " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
    }

    /** The page has no data to show: logs the load as failed. */
    protected void markPageloadFail(View view) {
        BLog.w("BangumiPageMonitor", getPageName() + " failed to load after " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!shownLogged) {
            BLog.i("BangumiPageMonitor", getPageName() + " shown in " + (SystemClock.elapsedRealtime() - createdAt) + " ms");
            shownLogged = true;
        }
    }
}
