/*
 * Schedules a one-shot video_play report for an ad on handler 1, delayed by the bean's
 * feedExtra.reportTime, or sent with no delay when that is missing. Only one report is pending at
 * a time, because scheduling cancels the previous task first. The report is sent only if
 * ListPlayerManager still has a fragment when the task runs.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.ad.adview.basic.LocalReportBean;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;

/**
 * 播放上报器
 * 负责处理视频播放相关的上报逻辑
 */
public class PlayReporter {

    private static PlayReportTask pendingTask;

    /**
     * 播放上报
     */
    public static void reportPlayFromBundle(Bundle pendingBundle) {
        if (pendingBundle != null) {
            // Any failure while converting the bundle is swallowed, and no report is scheduled for
            // that bundle.
            try {
                LocalReportBean localReportBean = BundleParams.toLocalReportBean(pendingBundle);
                schedulePlayReport(localReportBean);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * 启动播放上报
     *
     * @param report 上报数据
     */
    public static void schedulePlayReport(LocalReportBean report) {
        long reportTime = 0;
        if (report != null && report.feedExtra != null) {
            reportTime = report.feedExtra.reportTime;
        }

        cancelPlayReport();
        pendingTask = new PlayReportTask(report);
        AdThreads.getHandler(1).postDelayed(pendingTask, reportTime);
    }

    /**
     * 取消播放上报
     */
    public static void cancelPlayReport() {
        // Before the first schedule there is no task to remove.
        if (pendingTask != null) {
            AdThreads.getHandler(1).removeCallbacks(pendingTask);
        }
    }

    /**
     * 播放上报任务
     */
    private static class PlayReportTask implements Runnable {
        LocalReportBean bean;

        PlayReportTask(LocalReportBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            // 仅在播放fragment存在时上报
            if (ListPlayerManager.getInstance().getFragment() != null) {
                AdReporter.reportUrlOnce("video_play", bean);
            }
        }
    }
}
