/*
 * Builds analytics events for clip actions and sends each one through InfoEyesManager, with false
 * as the first argument. reportAction fills a ClipReportEvent and reportPageView fills a
 * ClipCommentEvent, and each hands over the event's ID and parameter array. reportNextClick builds
 * no event object and passes its ID and fields straight to report.
 */
package app.player;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class ClipActionReporter {

    public static void reportAction(String pageId, String extra, String biz) {
        ClipReportEvent event =
                new ClipReportEvent.ReportEventBuilder()
                        .setPageId(pageId)
                        .setExtra(extra)
                        .setExtraTwo(biz)
                        .build();
        InfoEyesManager.getInstance().report(false, event.getEventId(), event.getParams());
    }

    /**
     * Same as the three-argument form with an empty biz, which lands in the event's second extra
     * slot.
     */
    public static void reportAction(String pageId, String extra) {
        reportAction(pageId, extra, "");
    }

    public static void reportPageView(String pageId, String position) {

        ClipCommentEvent event =
                new ClipCommentEvent.CommentEventBuilder()
                        .setPageId(pageId)
                        .setPosition(position)
                        .build();
        InfoEyesManager.getInstance().report(false, event.getEventId(), event.getParams());
    }

    public static void reportNextClick(String position, long startTime) {
        // startTime is sent as its decimal string, so 1500 becomes "1500".
        InfoEyesManager.getInstance().report(false,"000225","vc_editor_next_click","click",position,String.valueOf(startTime));

    }
}
