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

    public static void reportShare(long avid, String channel, String progress, boolean success) {
        reportShare(String.valueOf(avid), channel, progress, success);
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

    /** A co-creator's follow from the staff row: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportFollowStart(String position, String avid, String cid, String mid) {
        send("video_detail_staff_follow", position, avid, cid, mid);
    }

    /** A co-creator's follow from the staff popup: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportFollowStartWindow(String position, String avid, String cid, String mid) {
        send("video_detail_staff_follow_window", position, avid, cid, mid);
    }

    /** A co-creator's unfollow from the staff row: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportUnfollowStart(String position, String avid, String cid, String mid) {
        send("video_detail_staff_unfollow", position, avid, cid, mid);
    }

    /** A co-creator's unfollow from the staff popup: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportUnfollowStartWindow(String position, String avid, String cid, String mid) {
        send("video_detail_staff_unfollow_window", position, avid, cid, mid);
    }

    /** A co-creator's group change from the staff row: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportGroupChange(String position, String avid, String cid, String mid) {
        send("video_detail_staff_group_change", position, avid, cid, mid);
    }

    /** A co-creator's group change from the staff popup: the staff's place (from 1), the video, its page and the staff's mid. */
    public static void reportGroupChangeWindow(String position, String avid, String cid, String mid) {
        send("video_detail_staff_group_change_window", position, avid, cid, mid);
    }

    /** The recommended uploaders (param) shown, for the viewer, on the video's uploader, with those shown. */
    public static void reportRecommendShow(String param, String userId, String upperId, String shown) {
        send("video_detail_recommend_upper_show", param, userId, upperId, shown);
    }

    /** The recommended uploaders (param) closed, for the viewer, on the video's uploader, with those shown. */
    public static void reportRecommendClose(String param, String userId, String upperId, String shown) {
        send("video_detail_recommend_upper_close", param, userId, upperId, shown);
    }

    /** The recommended uploaders (param) changed, for the viewer, on the video's uploader, with those shown. */
    public static void reportRecommendChange(String param, String userId, String upperId, String shown) {
        send("video_detail_recommend_upper_change", param, userId, upperId, shown);
    }

    /** A recommended uploader (upper) followed from the list (param), for the viewer, on the video's uploader. */
    public static void reportUpperFollow(String param, String userId, String upperId, String upper) {
        send("video_detail_recommend_upper_follow", param, userId, upperId, upper);
    }

    /** A recommended uploader (upper) opened from the list (param), for the viewer, on the video's uploader. */
    public static void reportUpperClick(String param, String userId, String upperId, String upper) {
        send("video_detail_recommend_upper_click", param, userId, upperId, upper);
    }

    /** The favourite folders' screen came back without a change (type 3). */
    public static void report(int type) {
        send("video_detail_favorite_result", type);
    }

    /** The season's episode list shown. */
    public static void reportSeasonDetailShow(String seasonId) {
        send("video_detail_season_detail_show", seasonId);
    }

    /** The season's episode list closed. */
    public static void reportSeasonDetailClose(String seasonId) {
        send("video_detail_season_detail_close", seasonId);
    }

    /** The season row's "more" tapped. */
    public static void reportSeasonMoreClick(String seasonId) {
        send("video_detail_season_more_click", seasonId);
    }

    /** A section of the season's list chosen. */
    public static void reportSectionSelected(String sectionId) {
        send("video_detail_season_section_select", sectionId);
    }

    /** An episode picked in the season's list. */
    public static void reportEpisodeClick(String seasonId, String sectionId, String episodeId) {
        send("video_detail_season_episode_click", seasonId, sectionId, episodeId);
    }

    /** An episode picked in the season row. */
    public static void reportSeasonEpisodeClick(String seasonId, String sectionId, String episodeId) {
        send("video_detail_season_row_episode_click", seasonId, sectionId, episodeId);
    }

    /** The share's channel (or "cancel"). */
    public static void reportShareChannel(String avid, String channel) {
        send("video_detail_share_channel", avid, channel);
    }

    /** The co-creators' title tapped (page: the report page). */
    public static void reportStaffIntroClick(String avid, String page) {
        send("video_detail_staff_intro_click", avid, page);
    }

    /** The co-creators' row tapped. */
    public static void reportStaffGroupClick(String avid, String from) {
        send("video_detail_staff_group_click", avid, from);
    }

    /** A co-creator tapped in the row (place from 1). */
    public static void reportStaffItemClick(String position, String avid, String from, String mid) {
        send("video_detail_staff_item_click", position, avid, from, mid);
    }

    /** A co-creator's avatar tapped (place from 1). */
    public static void reportStaffAvatarClick(String position, String avid, String page, String mid) {
        send("video_detail_staff_avatar_click", position, avid, page, mid);
    }

    /** A co-creator followed (place from 1). */
    public static void reportStaffFollow(String position, String avid, String page, String mid) {
        send("video_detail_staff_follow", position, avid, page, mid);
    }

    /** A co-creator tapped in the popup (place from 1). */
    public static void reportStaffClick(String position, String avid, String cid, String mid) {
        send("video_detail_staff_popup_click", position, avid, cid, mid);
    }

    /** A vote on the video's tag (1 like, 2 dislike, 3 delete...). */
    public static void reportTagAction(long avid, long tagId, int action) {
        send("video_detail_tag_action", avid, tagId, action);
    }

    /** A tag reported for a reason (from 1). */
    public static void reportTagReason(long avid, long tagId, int reason) {
        send("video_detail_tag_report", avid, tagId, reason);
    }

    /** The paid video's confirm dialog closed without paying. */
    public static void reportClose(BiliVideoDetail detail) {
        send("video_detail_ugc_pay_close", detail == null ? 0 : detail.mAvid);
    }

    /** The paid video's terms opened from its confirm dialog. */
    public static void reportLink(BiliVideoDetail detail) {
        send("video_detail_ugc_pay_terms", detail == null ? 0 : detail.mAvid);
    }

    /** The favourite folders' sheet closed (type: how) for the video. */
    public static void reportFavDialogDismiss(int avid, int type) {
        send("video_detail_favorite_dismiss", avid, type);
    }

    /** The favourite folders' choice submitted, with the number of folders checked. */
    public static void reportFavSubmit(int avid, int count) {
        send("video_detail_favorite_submit", avid, count);
    }

    /** The download sheet's actions on a cid: 1 quality toggle, 2 one page, 3 all pages, 4 the download list. */
    public static void reportDownloadAction(long cid, int action, int quality) {
        send("video_detail_download_action", cid, action, quality);
    }

    /** The download sheet's VIP quality dialog shown for a cid. */
    public static void reportVipDialogShow(long cid) {
        send("video_detail_download_vip_show", cid);
    }

    /** The VIP quality dialog's buttons: 1 cancel, 2 open VIP. */
    public static void reportVipDialogClick(long cid, int button) {
        send("video_detail_download_vip_click", cid, button);
    }
}
