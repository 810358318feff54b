/*
 * Reports an ad once its view passes a visibility check. It sends the exposure and the show URL
 * list at once, and it posts a strict-show report to AdThreads handler 4 with a 1000 ms delay.
 * cancelPending clears that same handler, so it can stop the strict-show report inside that
 * second.
 */
package com.bilibili.adcommon.basic;

import android.view.View;

import app.player.VisibilityUtil2;

import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdThreads;

/**
 * Reports ad events depending on whether the view is visible
 */
class AdVisibilityReporter {

    static void reportWhenVisible(View view, AdItem ad) {
        if (VisibilityUtil2.isViewVisible(view)) {
            reportImpression(ad);
        }
    }

    private static void reportImpression(AdItem ad) {
        com.bilibili.adcommon.commercial.AdReporter.reportExpose(ad);
        postReport(new ReportTask(ad));
        com.bilibili.adcommon.commercial.AdReporter.reportShowUrlList(ad.getIsAdLoc(), ad.getShowUrl(), ad.getSrcId(),
                ad.getIp(), ad.getRequestId(), ad.getCreativeId(), ad.getShowUrls());
    }

    static void cancelPending() {
        // removeCallbacksAndMessages(null) clears every pending callback and message on handler 4,
        // not just ReportTasks.
        AdThreads.getHandler(4).removeCallbacksAndMessages(null);
    }


    private static void postReport(ReportTask reportTask) {
        if (reportTask != null) {
            // The handler id must match the one in cancelPending, or pending reports could not be
            // cancelled.
            AdThreads.postDelayed(4, reportTask, 1000);
        }
    }

    private static class ReportTask implements Runnable {
        /**
         * The ad captured when the task was posted; it is reported when the delay elapses.
         */
        AdItem ad;

        ReportTask(AdItem ad) {
            this.ad = ad;
        }

        @Override
        public void run() {
            com.bilibili.adcommon.commercial.AdReporter.reportStrictShow(ad);
        }
    }
}
