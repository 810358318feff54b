package tv.danmaku.bili.ui.video;

import com.bilibili.lib.infoeyes.InfoEyesManager;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;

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

    /** The page's other events: the event's name, then its values as text. */
    private static void send(String event, Object... values) {
        String[] args = new String[values.length + 1];
        args[0] = event;
        for (int i = 0; i < values.length; i++) {
            args[i + 1] = String.valueOf(values[i]);
        }
        InfoEyesManager.getInstance().report(false, TASK_ID, args);
    }

    public static void reportOpenUserSpace(long avid) {
        send("video_detail_upper_click", avid);
    }

    public static void reportLiveEnter(long avid) {
        send("video_detail_live_click", avid);
    }

    public static void reportFollowResult(long avid) {
        send("video_detail_follow_result", avid);
    }

    public static void reportFollowFromPay(BiliVideoDetail detail, String mid) {
        send("video_detail_pay_follow", detail == null ? 0 : detail.mAvid, mid);
    }

    public static void reportLabelClick() {
        send("video_detail_label_click");
    }

    public static void reportLabelShow() {
        send("video_detail_label_show");
    }

    public static void reportActivityLabel(long avid, long activityId) {
        send("video_detail_activity_label_click", avid, activityId);
    }

    /** The triple-like press: 1 held to the end, 2 let go early. */
    public static void reportButtonClick(int type) {
        send("video_detail_triple_like_press", type);
    }

    public static void reportTripleLikeSuccess() {
        send("video_detail_triple_like_success");
    }

    /** A coin payment's coins; 3 stands for a failed payment. */
    public static void reportCoinResult(long avid, int coins) {
        send("video_detail_coin_result", avid, coins);
    }

    public static void reportShare(String avid, String channel, String progress, boolean success) {
        send("video_detail_share", avid, channel, progress, success ? 1 : 0);
    }

    public static void reportLoginRequired() {
        send("video_detail_login_required");
    }

    public static void reportDownloadClick(long avid) {
        send("video_detail_download_click", avid);
    }

    public static void reportDownloadCid(long cid) {
        send("video_detail_download_cid", cid);
    }

    public static void reportPagesShow(long avid) {
        send("video_detail_pages_show", avid);
    }

    public static void reportPageSwitch(long avid) {
        send("video_detail_page_switch", avid);
    }

    public static void reportTagClick(long avid, long tagId) {
        send("video_detail_tag_click", avid, tagId);
    }

    public static void reportActivityTag(long avid, long tagId) {
        send("video_detail_activity_tag_click", avid, tagId);
    }

    public static void reportRecommendClick(long avid, int position) {
        send("video_detail_recommend_click", avid, position);
    }

    public static void reportCardClick(String param, String goTo, long avid) {
        send("video_detail_card_click", param, goTo, avid);
    }

    public static void reportCardPosition(String param, int position, String goTo, long avid) {
        send("video_detail_card_position", param, position, goTo, avid);
    }

    public static void reportRelatedClick(String param, int position, String oidType, String oid, long avid) {
        send("video_detail_related_click", param, position, oidType, oid, avid);
    }

    public static void reportFeedExposure(String from, int position, String type, long avid, String trackId) {
        send("video_detail_feed_show", from, position, type, avid, trackId);
    }

    public static void reportPayDone(BiliVideoDetail detail) {
        send("video_detail_pay_done", detail == null ? 0 : detail.mAvid);
    }

    public static void reportPayCancel(BiliVideoDetail detail) {
        send("video_detail_pay_cancel", detail == null ? 0 : detail.mAvid);
    }

    public static void reportPayResult(BiliVideoDetail detail, boolean success) {
        send("video_detail_pay_result", detail == null ? 0 : detail.mAvid, success ? 1 : 0);
    }
}
