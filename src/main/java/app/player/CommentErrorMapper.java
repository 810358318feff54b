/*
 * Translates a numeric error code from the comment API into a string resource ID through one
 * switch, so callers can show a localized tip without handling the codes themselves. Several
 * negative codes and a block of codes from 12001 to 12035 each map to their own message. Every
 * other value falls through to one generic send-failure resource.
 */
package app.player;

/**
 * 评论错误码映射工具类
 * 将 API 返回的错误码映射为对应的字符串资源 ID
 *
 * <p>该类提供静态方法 {@link #getErrorMessageRes(int)}，
 * 根据评论接口错误码返回对应的用户提示文案资源。
 */
public final class CommentErrorMapper {

    /**
     * 根据错误码返回对应的字符串资源 ID
     *
     * @param code API 返回的错误码
     * @return 字符串资源 ID，未匹配时返回通用发送失败文案
     */
    public static int getErrorMessageRes(int code) {
        // Each case returns immediately and the method has no side effects, so the same code
        // always yields the same resource ID.
        switch (code) {
            // The negative codes run from -1112 to -101 with gaps. For example, -104 has no case
            // and gets the generic message.
            case -1112:
                return AppResources2.StringResources.comment2_post_tip_error_topic_not_exist;
            case -1111:
                return AppResources2.StringResources.comment2_post_tip_error_video_not_exist;
            case -650:
                return AppResources2.StringResources.comment2_post_tip_error_need_lv2;
            case -107:
                return AppResources2.StringResources.comment2_post_tip_error_account_not_official;
            case -106:
                return AppResources2.StringResources.comment2_post_tip_error_need_bind_phone;
            case -105:
                return AppResources2.StringResources.comment2_post_tip_error_NeedCAPTCHA;
            case -101:
                return AppResources2.StringResources.comment2_post_tip_error_NeedLogin;
            // The 12001–12035 block has gaps at 12015, 12024, 12026 to 12031 and 12034. A call
            // with 12015 therefore returns the default resource, not a neighbouring code's
            // message.
            case 12001:
                return AppResources2.StringResources.comment2_post_tip_error_existing_review_topics;
            case 12002:
                return AppResources2.StringResources.comment2_post_tip_error_prohibit_comments;
            case 12003:
                return AppResources2.StringResources.comment2_post_tip_error_prohibit_to_reply;
            case 12004:
                return AppResources2.StringResources.comment2_post_tip_error_prohibit_operation;
            case 12005:
                return AppResources2.StringResources.comment2_post_tip_error_forbidden_to_report;
            case 12006:
                return AppResources2.StringResources.comment2_post_tip_error_without_the_comment;
            case 12007:
                return AppResources2.StringResources.comment2_post_tip_error_has_been_operating;
            case 12008:
                return AppResources2.StringResources.comment2_post_tip_error_have_to_report;
            case 12009:
                return AppResources2.StringResources.comment2_post_tip_error_illegal_parameter;
            case 12010:
                return AppResources2.StringResources.comment2_post_tip_error_illegal_father_comments;
            case 12011:
                return AppResources2.StringResources.comment2_post_tip_error_illegal__praise;
            case 12012:
                return AppResources2.StringResources.comment2_post_tip_error_illegal_to_report;
            case 12013:
                return AppResources2.StringResources.comment2_post_tip_error_inform_people_too_much;
            case 12014:
                return AppResources2.StringResources.comment2_post_tip_error_cd_time_not_to_comment;
            case 12016:
                return AppResources2.StringResources.comment2_post_tip_error_content_filtering_to_sensitive_words;
            case 12017:
                return AppResources2.StringResources.comment2_post_tip_error_need_to_review;
            case 12018:
                return AppResources2.StringResources.comment2_post_tip_error_current_state_cannot_perform_the_user_action;
            case 12019:
                return AppResources2.StringResources.comment2_post_tip_error_cd_time_can_not_report_it;
            case 12020:
                return AppResources2.StringResources.comment2_post_tip_error_report_does_not_exist;
            case 12021:
                return AppResources2.StringResources.comment2_post_tip_error_the_report_has_been_processing;
            case 12022:
                return AppResources2.StringResources.comment2_post_tip_error_has_been_deleted;
            case 12023:
                return AppResources2.StringResources.comment2_post_tip_error_no_repeatting;
            case 12025:
                return AppResources2.StringResources.comment2_post_tip_error_content_length_limite;
            case 12032:
                return AppResources2.StringResources.comment2_post_tip_error_too_many_emoticon;
            case 12033:
                return AppResources2.StringResources.comment2_post_tip_error_vip_is_banned;
            // This is the only code here whose resource lies outside the comment2_post_tip_error
            // naming family.
            case 12035:
                return AppResources2.StringResources.blocked_operation_msg;
            // Every unlisted value lands here, including 0 and any positive code outside the cases
            // above.
            default:
                return AppResources2.StringResources.comment2_post_tip_error_send_error_fmtd;
        }
    }
}
