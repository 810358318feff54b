/*
 * Sends analytics events for the creator home, the contribution select, submit, modify, cover and
 * success screens, comment and danmuku management, drafts and notices. Each method makes one call
 * to the InfoEyesManager singleton's report. Every call passes false first, then one of two
 * six-digit code strings, an event id, the word "show" or "click", and then zero or more extras in
 * a fixed position order. Extras are numbers turned into decimal text, caller strings passed
 * through, common fields from CommonReportParams, or JSON text built from a fastjson JSONObject.
 * The class holds no state, so its methods can be called in any order and any number of times.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;

/**
 * All members are static and no fields exist, so nothing needs an instance. Each method follows
 * the same positional pattern of code string, event id, action word and extras, so a new event
 * should copy the layout of its closest neighbour.
 */
public class UploadReporter {
    public static void reportIndexShow() {
        InfoEyesManager.getInstance().report(false, "000377", "upcenter_index_show", "show");
    }

    public static void reportCenterView() {
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_view", "show");
    }

    public static void reportIndexBannerShow(int i, String str) {
        // The int becomes text through i + "", which gives plain decimal: 3 becomes "3" and -1
        // becomes "-1". It is placed before str, and that position order is all that tells the two
        // extras apart.
        InfoEyesManager.getInstance().report(false, "000377", "upcenter_index_banner_show", "show", i + "", str);
    }

    public static void reportBannerClick(long bannerId) {
        // The long banner id goes through the same concatenation, so 1234567890123 is sent as
        // "1234567890123" in full, with no rounding.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_banner_click", "click", bannerId + "");
    }

    public static void reportMassageClick(String str) {
        // The caller's string is the only extra and goes through unchanged. Nothing in this method
        // checks it for null or empty.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_up_massage_click", "click", str);
    }

    public static void reportIconClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "upcenter_index_icon_click", "click", i + "");
    }

    public static void reportVideoEditClick() {
        InfoEyesManager.getInstance().report(false, "000225", "upcenter_index_videoedit_click", "click");
    }

    public static void reportNewCommentClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_comment_click", "click");
    }

    public static void reportNewCommentMoreClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_comment_more_click", "click");
    }

    public static void reportEditClick(int i) {
        // The edit position is sent as decimal text, so i of 2 becomes "2". No common fields are
        // added.
        InfoEyesManager.getInstance().report(false, "000225", "upcenter_index_edit_click", "click", i + "");
    }

    public static void reportSubmitSuccess() {
        // The submit success is reported with no extras at all, unlike reportUploadSuccessShow,
        // which adds the common fields.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_submit_success", "show");
    }

    public static void reportSelectShow(String actId, String operationFrom, String relationFrom) {
        // The object starts empty rather than from the common fields, so this event's JSON carries
        // only the three caller values.
        JSONObject object = new JSONObject();
        // The keys are written into the JSON exactly as spelled here, punctuation included.
        // Renaming or tidying any of them changes the field name that the receiving side sees.
        object.put("operation_from:", operationFrom);
        object.put("relation_from", relationFrom);
        object.put("act_id:", actId);
        // toJSONString turns the object into one JSON string, which becomes the single extra. By
        // default fastjson leaves out entries whose value is null, so a null actId drops its key
        // from the text.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_select_show", "show", object.toJSONString());
    }

    public static void reportSelectNextClick(int first, int second) {
        // The common fields come first, then the two ints as decimal text. For example (2, 0)
        // sends the common value, then "2", then "0". Swapping the arguments would swap their
        // positions in the event.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_select_next_click", "click", CommonReportParams.buildCommonParams(), String.valueOf(first), String.valueOf(second));
    }

    public static void reportSubmitShow() {
        // buildCommonParams is evaluated on every call and nothing here caches it, so each show
        // event gets a freshly built value.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_submit_show", "show", CommonReportParams.buildCommonParams());
    }

    public static void reportPrivilegesShow(int i) {
        InfoEyesManager.getInstance().report(false, "000377", "contribute_privileges_show", "show", i + "");
    }

    public static void reportSchemeUse(String str) {
        // The scheme string is the only extra and is passed through unchanged.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_scheme_use", "show", str);
    }

    public static void reportSubmitCoverClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_cover_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitPreviewClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_preview_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitZoneClick(int i) {
        // The zone int is placed after the common fields as String.valueOf(i), so i of 17 sends
        // the common value first and "17" second.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_zone_click", "click", CommonReportParams.buildCommonParams(), String.valueOf(i));
    }

    public static void reportSubmitTitleClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_title_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitTagClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_tag_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitTypeClick() {
        // Unlike the cover, preview, zone, title and tag clicks before it, this click sends no
        // common fields. The abstract and time clicks that follow have the same bare layout.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_type_click", "click");
    }

    public static void reportSubmitAbstractClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_abstract_click", "click");
    }

    public static void reportSubmitTimeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_time_click", "click");
    }

    public static void reportSubmitPauseClick() {
        // The pause, upload and retry clicks each send only the common fields, matching the other
        // submit-page clicks that carry them.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_pause_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitUploadClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_upload_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitRetryClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_retry_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitReferClick(int i, long value, boolean isLbs, boolean isDraw, boolean isVote) {
        JSONObject object = new JSONObject();
        // Each flag becomes the integer 1 or 0 rather than a JSON boolean. For example, isLbs true
        // with the other two false gives isLBS 1, isDraw 0 and isVote 0.
        object.put("isLBS", Integer.valueOf(isLbs ? 1 : 0));
        object.put("isDraw", Integer.valueOf(isDraw ? 1 : 0));
        object.put("isVote", Integer.valueOf(isVote ? 1 : 0));
        // The extras go in this order: common fields, i, value, then the flag JSON. toString on a
        // fastjson object yields its JSON text, so the last extra reads like
        // {"isLBS":1,"isDraw":0,"isVote":0}, up to key order.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_refer_click", "click", CommonReportParams.buildCommonParams(), i + "", value + "", object.toString());
    }

    public static void reportSubmitReturnClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_return_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportReturnConfirmClick() {
        // Return confirm sends just the common fields, like the return click before it.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_return_confirm_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportReturnStartTime(int i) {
        // The common fields come first and i follows as decimal text, so i of 15 sends the common
        // value and then "15".
        InfoEyesManager.getInstance().report(false, "000225", "contribute_return_start_time", "click", CommonReportParams.buildCommonParams(), String.valueOf(i));
    }

    public static void reportModifyShow() {
        // The modify screen's events, from this one through the refer click, send no common
        // fields, unlike several of their submit-screen counterparts.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_modify_show", "show");
    }

    public static void reportModifyCoverClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_cover_click", "click");
    }

    public static void reportModifyPreviewClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_preview_click", "click");
    }

    public static void reportModifyZoneClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_zone_click", "click");
    }

    public static void reportModifyTitleClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_title_click", "click");
    }

    public static void reportModifyTagClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_tag_click", "click");
    }

    public static void reportModifyTypeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_type_click", "click");
    }

    public static void reportModifyAbstractClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_abstract_click", "click");
    }

    public static void reportModifyTimeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_time_click", "click");
    }

    public static void reportModifyChargeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_charge_click", "click");
    }

    public static void reportModifyPauseClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_pause_click", "click");
    }

    public static void reportModifyUploadClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_upload_click", "click");
    }

    public static void reportModifyRetryClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_retry_click", "click");
    }

    public static void reportModifyMultiClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_multi_click", "click");
    }

    public static void reportModifyReferClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_refer_click", "click");
    }

    public static void reportMultiShow() {
        // The multi-part screen events send only the event id and action word, with no extras.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_multi_show", "show");
    }

    public static void reportMultiTitleClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_multi_title_click", "click");
    }

    public static void reportMultiElseClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_multi_else_click", "click");
    }

    public static void reportMultiDeleteClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_multi_delete_click", "click");
    }

    public static void reportCoverShow() {
        // The cover screen show and its next and photo clicks likewise carry no extras.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_cover_show", "show");
    }

    public static void reportCoverNextClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_next_click", "click");
    }

    public static void reportCoverPhotoClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_photo_click", "click");
    }

    public static void reportPhotoNextClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_photo_next_click", "click");
    }

    public static void reportFrameNextClick(String str) {
        // The frame string is the only extra and goes through unchanged.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_frame_next_click", "click", str);
    }

    public static void reportModifyBboClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_modify_bbo_click", "click");
    }

    public static void reportWatermarkClick(int i) {
        // The watermark choice goes as decimal text, for example 1 sent as "1".
        InfoEyesManager.getInstance().report(false, "000225", "contribute_watermark_click", "click", i + "");
    }

    public static void reportMoreClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_more_click", "click");
    }

    public static void reportDraftClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_draft_click", "click");
    }

    public static void reportReturnDraftClick(int i) {
        // The common fields come first and i follows as decimal text, the same layout as
        // reportReturnStartTime.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_return_draft_click", "click", CommonReportParams.buildCommonParams(), i + "");
    }

    public static void reportDraftDeleteClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_draft__delete_click", "click");
    }

    public static void reportDataClick(int i) {
        // String.valueOf(i) gives the same decimal text as the i + "" form used above, so either
        // style produces identical extras.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_data_click", "click", String.valueOf(i));
    }

    public static void reportFansManagementClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_fans_management_click", "click");
    }

    public static void reportInteractionView(int i) {
        // The view index goes as decimal text, with no common fields.
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_interaction_view", "show", String.valueOf(i));
    }

    public static void reportVideoCommentReplyClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_reply", "click");
    }

    public static void reportVideoCommentClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_click", "click");
    }

    public static void reportVideoCommentDetailGoodClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_detailgood", "click");
    }

    public static void reportVideoCommentDetailReplyClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_detailreply", "click");
    }

    public static void reportVideoCommentGoodClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_good", "click");
    }

    public static void reportVideoCommentSelfViewClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_self_view", "click");
    }

    public static void reportVideoCommentVideoSelectClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_videoselect", "click");
    }

    public static void reportVideoCommentTimeSelectClick(int i) {
        // The selected time option is sent as decimal text as the only extra. The order select
        // below uses the same layout.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_timeselect", "click", String.valueOf(i));
    }

    public static void reportVideoCommentOrderSelectClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_orderselect", "click", String.valueOf(i));
    }

    public static void reportVideoCommentManagementTipDelete(int first, int second) {
        // Both ints are sent as separate decimal strings in argument order, with no common fields.
        // For example (1, 0) sends "1" then "0".
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_management_tip_delete", "click", String.valueOf(first), String.valueOf(second));
    }

    public static void reportDanmukuVideoSelectClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_danmuku_videoselect", "click");
    }

    public static void reportDanmukuMorePSelectClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_danmuku_morepselect", "click");
    }

    public static void reportVideoCommentProtectClick(int first, int second) {
        // The same two-int layout as the tip delete: first, then second, each as decimal text.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_management_protect_ornot", "click", String.valueOf(first), String.valueOf(second));
    }

    public static void reportVideoCommentMoreClick(int i) {
        // i is the only extra, as decimal text. The article and danmuku more and management clicks
        // below use the same single-int layout.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_more", "click", String.valueOf(i));
    }

    public static void reportArticleCommentReplyClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_article_comment_reply", "click", String.valueOf(i));
    }

    public static void reportArticleCommentSelfViewClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_article_comment_self_view", "click");
    }

    public static void reportArticleCommentMoreClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_article_comment_more", "click", String.valueOf(i));
    }

    public static void reportVideoCommentManagementClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_management", "click", String.valueOf(i));
    }

    public static void reportArticleCommentManagementClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_article_comment_management", "click", String.valueOf(i));
    }

    public static void reportVideoCommentSelectClick(String first, String second, String third) {
        // The three strings pass through unchanged and in the given order, with no conversion and
        // no common fields. The article select below does the same.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_video_comment_select", "click", first, second, third);
    }

    public static void reportArticleCommentSelectClick(String first, String second, String third) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_article_comment_select", "click", first, second, third);
    }

    public static void reportDanmukuMoreClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_danmuku_more", "click", String.valueOf(i));
    }

    public static void reportDanmukuSelectClick(int first, int second) {
        // Both ints become decimal strings in argument order, so (4, 2) sends "4" then "2".
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_danmuku_select", "click", String.valueOf(first), String.valueOf(second));
    }

    public static void reportDanmukuManagementClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_interaction_danmuku_management", "click", String.valueOf(i));
    }

    public static void reportGuideView(String str) {
        // The guide string passes through unchanged as the only extra.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_guide_view", "show", str);
    }

    public static void reportSelectDraftShow() {
        InfoEyesManager.getInstance().report(false, "000377", "contribute_select_draft_show", "show");
    }

    public static void reportSelectAddShow() {
        InfoEyesManager.getInstance().report(false, "000377", "contribute_select_add_show", "show");
    }

    public static void reportMythAuthenticationClick(long id, int i) {
        // The long id comes before the int, each as decimal text. For example, id 42 and i 1 send
        // "42" then "1".
        InfoEyesManager.getInstance().report(false, "000225", "myth_contribute_authentication_click", "click", String.valueOf(id), String.valueOf(i));
    }

    public static void reportContributionManageView(int i) {
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_contribution_manage_view", "show", String.valueOf(i));
    }

    public static void reportContributionMoreClick(String str, int i) {
        // The caller's string comes first and i second. This is the reverse of the
        // number-then-string order used by reportIndexBannerShow.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_more", "click", str, String.valueOf(i));
    }

    public static void reportContributionDraftView(int type, int from) {
        JSONObject object = new JSONObject();
        // Boxing type and from as Integer makes them JSON numbers, so (1, 2) yields an object
        // holding "type":1 and "from":2. The object starts empty, with no common fields.
        object.put("type", Integer.valueOf(type));
        object.put("from", Integer.valueOf(from));
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_contribution_draft_view", "show", object.toJSONString());
    }

    public static void reportContributionDraftClick(int i) {
        // The draft position is sent as decimal text. The draft more click below uses the same
        // layout.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_draft_click", "click", String.valueOf(i));
    }

    public static void reportContributionDraftMoreClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_draft_more_click", "click", String.valueOf(i));
    }

    public static void reportNewChargeMoreClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_charge_more_click", "click");
    }

    public static void reportNewChargeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_charge_click", "click");
    }

    public static void reportNewContributionMoreClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_contribution_more_click", "click");
    }

    public static void reportNewContributionClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_new_contribution_click", "click");
    }

    public static void reportDraftSectionClick(int i) {
        // The section and roll clicks each send one int as decimal text, for example 0 sent as
        // "0".
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_draft_section_click", "click", String.valueOf(i));
    }

    public static void reportDraftClickEntry() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_draft_click", "click");
    }

    public static void reportDataSectionClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_data_section_click", "click", String.valueOf(i));
    }

    public static void reportActivitySectionClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_activity_section_click", "click", String.valueOf(i));
    }

    public static void reportRollClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_roll_click", "click", String.valueOf(i));
    }

    /**
     * This method starts from CommonReportParams.buildCommonParamsObject() and adds two keys. put replaces any
     * entry that already has the same key, so these values win over a same-named common field.
     * actId is a String here, so it serialises quoted, for example "act_id":"12". A null
     * contributionId or actId is left out of the text.
     */
    public static void reportReleaseShow(String first, String second, String actId, String contributionId) {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        object.put("contribution_id", contributionId);
        object.put("act_id", actId);
        InfoEyesManager.getInstance().report(false, "000377", "contribute_release_show", "show", object.toJSONString());
    }

    /**
     * Sends the common JSON fields from buildCommonParamsObject with nothing added, so this event carries
     * only those fields.
     */
    public static void reportSuccessManageClick() {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        InfoEyesManager.getInstance().report(false, "000225", "contribute_success_manage_click", "click", object.toJSONString());
    }

    public static void reportSuccessAnotherClick() {
        // Same shape as reportSuccessManageClick: the common JSON alone, under a different event
        // id.
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        InfoEyesManager.getInstance().report(false, "000225", "contribute_success_another_click", "click", object.toJSONString());
    }

    public static void reportSuccessBannerShow(long actId) {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        // Here act_id is boxed as a Long, so it serialises as a bare number such as "act_id":12.
        // reportReleaseShow sends the same key as quoted text, so the two events carry different
        // JSON types for it.
        object.put("act_id", Long.valueOf(actId));
        InfoEyesManager.getInstance().report(false, "000377", "contribute_success_banner_show", "show", object.toJSONString());
    }

    public static void reportSuccessBannerClick(long actId) {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        // The payload has the same shape as the banner show, so a show and a click for one banner
        // carry the same act_id value.
        object.put("act_id", Long.valueOf(actId));
        InfoEyesManager.getInstance().report(false, "000225", "contribute_success_banner_click", "click", object.toJSONString());
    }

    public static void reportUploadFailShow(int failType, int network) {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        // fail_type and net_works are added on top of the common fields. For example (3, 1) adds
        // "fail_type":3 and "net_works":1 as JSON numbers.
        object.put("fail_type", Integer.valueOf(failType));
        object.put("net_works", Integer.valueOf(network));
        InfoEyesManager.getInstance().report(false, "000377", "contribute_upload_fail_show", "show", object.toJSONString());
    }

    public static void reportUploadSuccessShow() {
        // This event passes the buildCommonParams value, not the JSON text of
        // buildCommonParamsObject that the fail event sends. The two upload outcomes therefore
        // report their common fields through different builders.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_upload_success_show", "show", CommonReportParams.buildCommonParams());
    }

    public static void reportContributionProgressClick(String str) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_progress", "click", str);
    }

    public static void reportContributionAmountClick(String str) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_amount", "click", str);
    }

    public static void reportContributionSearchClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_search", "click");
    }

    public static void reportContributionGoClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_go", "click");
    }

    public static void reportContributionHistoryClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_history", "click");
    }

    public static void reportContributionResultShow(String str, int i) {
        // The caller's string comes first and i second, as decimal text.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_contribution_result", "show", str, String.valueOf(i));
    }

    public static void reportUperPortalClick(String str) {
        InfoEyesManager.getInstance().report(false, "000225", "uper_center_portal_click", "click", str);
    }

    public static void reportBuildFailFeedbackClick() {
        // The build-fail, upload-fail and bottom feedback clicks each send only the common fields
        // from buildCommonParams.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_build_fail_feedback_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportUploadFailFeedbackClick() {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_upload_fail_feedback_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportBottomFeedbackClick() {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_bottom_feedback_click", "click", CommonReportParams.buildCommonParams());
    }

    public static void reportSubmitPrizeClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_prize_click", "click");
    }

    public static void reportSubmitPrizeEditClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_submit_prize_edit_click", "click");
    }

    public static void reportVoteClick(int i) {
        // The common fields come first, then i as decimal text.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_vote_click", "click", CommonReportParams.buildCommonParams(), String.valueOf(i));
    }

    public static void reportRcmdCourseClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_up_rcmd_course_click", "click", String.valueOf(i));
    }

    public static void reportContributionNullShow() {
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_contribution_null_show", "show");
    }

    public static void reportNewTaskShow() {
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_newtask_show", "show");
    }

    public static void reportNewTaskMoreClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_newtask_more_click", "click");
    }

    public static void reportNewTaskGoClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_newtask_go_click", "click");
    }

    public static void reportSelectPreviewClick(int i) {
        // The preview position is sent as decimal text. The preview adjust and cover words clicks
        // below use the same single-int layout.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_select_preview_click", "click", String.valueOf(i));
    }

    public static void reportSelectPreviewAdjustClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_select_preview_adjust", "click", String.valueOf(i));
    }

    public static void reportCoverWordsClick(int i) {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_words_click", "click", String.valueOf(i));
    }

    public static void reportCoverWordsConfirmClick(int first, int second) {
        // A zero in either argument is sent as "-1", and any other value as its decimal text. So
        // (0, 5) sends "-1" and "5", while (-1, 0) sends "-1" twice, and a real -1 cannot be told
        // apart from a zero in the event.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_words_confirm_click", "click", first == 0 ? "-1" : String.valueOf(first), second == 0 ? "-1" : String.valueOf(second));
    }

    public static void reportInvalidShow(String relationFrom, boolean flag) {
        JSONObject object = CommonReportParams.buildCommonParamsObject();
        // The keys keep the spelling written here, trailing colons included. Because put matches
        // keys exactly, they never replace a common field whose name lacks the colon.
        object.put("relation_from:", relationFrom);
        // flag true gives state 2 and false gives 1, as a JSON number, so a state of 0 is never
        // sent.
        object.put("state:", Integer.valueOf(flag ? 2 : 1));
        InfoEyesManager.getInstance().report(false, "000377", "contribute_invalid_show", "show", object.toJSONString());
    }

    public static void reportCoverChangeClick(boolean changed) {
        // The boolean becomes the text "1" or "0". Unlike reportSubmitReferClick, which writes 1
        // or 0 inside JSON, this value is a plain string extra.
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_change_click", "click", changed ? "1" : "0");
    }

    public static void reportCoverEditClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_edit_click", "click");
    }

    public static void reportCoverRechooseClick() {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_cover_rechoose_click", "click");
    }

    public static void reportCalendarClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_calendar_click", "click");
    }

    public static void reportActClick() {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_act_click", "click");
    }

    public static void reportNoticeClick(long noticeId) {
        // The same noticeId is sent as decimal text in the show, click and close events, so the
        // three can be matched by that value.
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_notice_click", "click", String.valueOf(noticeId));
    }

    public static void reportNoticeClose(long noticeId) {
        InfoEyesManager.getInstance().report(false, "000225", "ugc_center_notice_close", "click", String.valueOf(noticeId));
    }

    public static void reportNoticeShow(long noticeId) {
        InfoEyesManager.getInstance().report(false, "000377", "ugc_center_notice_show", "show", String.valueOf(noticeId));
    }

    public static void reportOutReturnShow(String str) {
        // The caller's string is the only extra. reportOutReturnClick below sends it the same way
        // under the click event.
        InfoEyesManager.getInstance().report(false, "000377", "contribute_out_return_show", "show", str);
    }

    public static void reportOutReturnClick(String str) {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_out_return_click", "click", str);
    }
}
