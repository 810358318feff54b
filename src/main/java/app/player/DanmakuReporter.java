package app.player;

import android.os.Bundle;

import com.bilibili.ad.adview.basic.LocalReportBean;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;

/**
 * 弹幕上报器
 * 负责处理弹幕相关的广告上报
 */
public class DanmakuReporter {

    /**
     * Holds only the most recently scheduled task. Scheduling again first cancels the earlier one,
     * so at most one task is pending on handler 1.
     */
    private static DelayedReportTask pendingTask;

    /**
     * 弹幕上报
     */
    public static void reportFromBundle(Bundle pendingBundle) {
        if (pendingBundle != null) {
            try {
                // Conversion or scheduling failures are swallowed, so a malformed bundle schedules
                // nothing.
                LocalReportBean localReportBean = BundleParams.toLocalReportBean(pendingBundle);
                scheduleReport(localReportBean);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 启动弹幕上报任务
     *
     * @param localReport 本地上报
     */
    public static void scheduleReport(LocalReportBean localReport) {
        // The delay in milliseconds defaults to 0, so the report is posted at once when the bean
        // or its feedExtra is null.
        long reportTime = 0;
        if (localReport != null && localReport.feedExtra != null) {
            reportTime = localReport.feedExtra.reportTime;
        }

        cancelReport();
        pendingTask = new DelayedReportTask(localReport);
        AdThreads.getHandler(1).postDelayed(pendingTask, reportTime);
    }

    /**
     * 取消上报
     */
    public static void cancelReport() {
        AdThreads.getHandler(1).removeCallbacks(pendingTask);
    }

    /**
     * 上报任务
     */
    private static class DelayedReportTask implements Runnable {
        LocalReportBean bean;

        public DelayedReportTask(LocalReportBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            AdReporter.reportUrlOnce("video_danmaku", bean);
        }
    }
}
