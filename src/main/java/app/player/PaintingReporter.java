/*
 * Builds analytics events and sends them through the reporting manager's singleton. View-style
 * reports all end in reportEventFull, which fills a PaintingViewEvent. Click-style reports end in
 * reportEventWithParams, which fills a PaintingClickEvent. Both go through send together with the
 * shared reportEnabled flag, and empty strings fill any field a convenience method does not take.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * 绘画上报辅助类
 */
public class PaintingReporter {
    /**
     * Passed along with every report; nothing in this class changes it.
     */
    private static boolean reportEnabled = true; //是否允许上报

    /**
     * 上报埋点
     *
     * @param event 埋点
     */
    private static void send(ReportEvent event) {
        InfoEyesManager.getInstance().report(reportEnabled, event.getEventName(), event.getEventParams());
    }

    /**
     * 上报事件
     *
     * @param source 上报来源
     */
    public static void reportEvent(String source) {
        // Only the source is set; every other field is an empty string.
        reportEventFull(source, "", "", "");
    }

    /**
     * 上报事件
     *
     * @param source 上报来源
     */
    public static void reportEventWithPage(String source, String page) {
        // The page ends up in the event's entityType field.
        reportEventFull(source, "", page, "");
    }

    /**
     * 上报事件
     *
     * @param source 上报来源
     */
    public static void reportEventWithDetail(String source,
                                             String detail_type,
                                             String detail) {
        // detail_type becomes entityType and detail becomes extra, while contentId stays empty.
        reportEventFull(source, "", detail_type, detail);
    }

    /**
     * 构建logs，并上报事件
     *
     * @param source     上报来源
     */
    public static void reportEventFull(String source,
                                       String category,
                                       String detail_type,
                                       String detail) {
        // The parameter names differ from the builder fields: category becomes contentId,
        // detail_type becomes entityType, and detail becomes extra.
        PaintingViewEvent paintingEvent = new PaintingViewEvent.Builder()
                .source(source)
                .contentId(category)
                .entityType(detail_type)
                .extra(detail)
                .build();
        send(paintingEvent);
    }

    /**
     * 上报cell事件
     *
     * @param source  上报来源
     * @param imageId 图片对应id
     * @param type    对应点击哪个item
     */
    public static void reportDetailEvent(String source, long imageId, String type) {
        // For imageId 42 and type "like" this sends contentId "42", entityId "detail" and extra
        // "like", with empty action and page.
        reportEventWithParams(source, "", "", String.valueOf(imageId), "detail", type);
    }

    /**
     * 上报关注事件
     *
     * @param source    上报来源
     * @param followUid 关注用户id
     */
    public static void reportFollowEvent(String source, long followUid, String type) {
        // Same shape as the detail report, with the followed user's id as contentId and "follow"
        // as entityId.
        reportEventWithParams(source, "", "", String.valueOf(followUid), "follow", type);
    }

    /**
     * 构建logs, 并上报点击事件
     *
     * @param source      上报来源
     * @param action      点击动作
     */
    public static void reportEventWithParams(String source,
                                             String action,
                                             String detail_type,
                                             String detail,
                                             String category, String params) {
        // The parameters map as action to action, detail_type to page, detail to contentId,
        // category to entityId and params to extra.
        PaintingClickEvent paintingEvent = new PaintingClickEvent.Builder()
                .source(source)
                .action(action)
                .page(detail_type)
                .contentId(detail)
                .entityId(category)
                .extra(params)
                .build();

        send(paintingEvent);
    }
}
