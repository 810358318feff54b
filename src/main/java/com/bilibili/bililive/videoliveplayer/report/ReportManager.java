package com.bilibili.bililive.videoliveplayer.report;

import android.app.Activity;
import android.text.TextUtils;

import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask;

/**
 * The live pages' page views: the page (its activity's name) and where on it the user is (a tab's
 * position...), reported as a live page visit.
 */
public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void reportPageView(Activity activity, String[] positions) {
        EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                .setEventId("live_page_view")
                .setPage(activity.getClass().getSimpleName())
                .encodedParams(positions == null ? "" : TextUtils.join(",", positions))
                .build());
    }
}
