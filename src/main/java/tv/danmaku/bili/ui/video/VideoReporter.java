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

    public static void reportAudioClick(long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_audio_click", String.valueOf(avid));
    }

    /** A related card shown: its target, its place (from 1), its kind and source, on the video avid. */
    public static void reportRelatedExposure(String param, int position, String goTo, String from, long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_related_show", param, String.valueOf(position), goTo, from, String.valueOf(avid));
    }

    public static void reportBangumiExposure(String param, String goTo, long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_related_bangumi_show", param, goTo, String.valueOf(avid));
    }

    public static void reportBangumiItemExposure(String param, int position, String goTo, long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_related_bangumi_item_show", param, String.valueOf(position), goTo, String.valueOf(avid));
    }

    public static void reportWatchLaterMenuClick(long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_related_watch_later_click", String.valueOf(avid));
    }

    public static void reportMoreMenuShow(long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_related_more_show", String.valueOf(avid));
    }

    public static void reportAutoNextSwitch(boolean on, long avid) {
        InfoEyesManager.getInstance().report(false, TASK_ID, "video_detail_auto_next_switch", on ? "1" : "0", String.valueOf(avid));
    }
}
