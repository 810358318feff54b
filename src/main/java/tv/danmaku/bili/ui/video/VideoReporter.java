package tv.danmaku.bili.ui.video;

import com.bilibili.lib.infoeyes.InfoEyesManager;

/** The video detail page's events, sent through InfoEyesManager with the event name first. */
public class VideoReporter {
    private static final String TASK_ID = "000225";

    public static void reportLikeClick(long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_like_click", String.valueOf(avid));
    }

    public static void reportPageClick(long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_page_click", String.valueOf(avid));
    }
}
