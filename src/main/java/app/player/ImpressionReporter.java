/*
 * Decides whether an ad's visible rect is large enough to count as seen. If it is, three reports
 * go out: an immediate expose, a strict show delayed one second on handler 4, and the show URLs
 * from the bean's extra data. cancelImpressionReports clears handler 4, so a pending strict show
 * can be dropped before its delay ends.
 */
package app.player;

import android.graphics.Rect;

import com.bilibili.ad.adview.basic.LocalReportBean;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.AdReporter;
import com.bilibili.adcommon.commercial.AdThreads;

/**
 * 曝光上报器
 * 负责处理广告曝光相关的上报逻辑
 */
public class ImpressionReporter {

    /**
     * 检查曝光并上报
     *
     * @param cardType 卡片类型
     * @param bean     广告数据
     * @param rect     可见区域
     * @param width    容器宽度
     * @param height   容器高度
     */
    public static void reportIfVisible(String cardType, LocalReportBean bean, Rect rect, int width, int height) {
        boolean shouldReport = false;

        switch (cardType) {
            case "feed":
                // Every branch uses the same rule: at least half the container in both width and
                // height, with integer division. For a 1080 by 601 container, a rect of 540 by 300
                // qualifies and one of 539 by 300 does not.
                if (rect.top == 0 && rect.bottom != height) {
                    shouldReport = rect.height() >= height / 2 && rect.width() >= width / 2;
                } else {
                    shouldReport = rect.width() >= width / 2 && rect.height() >= height / 2;
                }
                break;
            case "video":
            default:
                shouldReport = rect.width() >= width / 2 && rect.height() >= height / 2;
                break;
        }

        if (shouldReport) {
            reportImpression(bean);
        }
    }

    /**
     * 上报曝光
     *
     * @param bean 广告数据
     */
    private static void reportImpression(LocalReportBean bean) {
        // 标准曝光上报
        AdReporter.reportExpose(bean);

        // 严格曝光（1秒延迟）
        scheduleTask(new ImpressionTask(bean));

        // Extra中的曝光URL
        AdReporter.reportShowUrlsFromExtra(
                bean.getIsAdLoc(),
                bean.getShowUrl(),
                bean.getSrcId(),
                bean.getIp(),
                bean.getRequestId(),
                bean.getCreativeId(),
                bean.getExtraInfo());
    }

    /**
     * 取消曝光上报
     */
    public static void cancelImpressionReports() {
        // Passing null removes every pending callback and message on handler 4, not only
        // impression tasks.
        AdThreads.getHandler(4).removeCallbacksAndMessages(null);
    }

    /**
     * 调度曝光任务
     *
     * @param task 上报任务
     */
    private static void scheduleTask(ImpressionTask task) {
        if (task != null) {
            AdThreads.postDelayed(4, task, 1000L);
        }
    }

    /**
     * 曝光任务
     */
    private static class ImpressionTask implements Runnable {
        AdItem report;

        /**
         * The constructor takes an AdItem, so the LocalReportBean passed in from reportImpression
         * is used through that type.
         */
        public ImpressionTask(AdItem report) {
            this.report = report;
        }

        @Override
        public void run() {
            AdReporter.reportStrictShow(report);
        }
    }
}
