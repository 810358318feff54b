package com.bilibili.bplus.im.entity;

/**
 * Collects the string keys reported when the user taps something in the messaging screens. Callers
 * pass these constants instead of literals, so each event name is defined in one place. Most
 * values are lowercase underscore names. The last two use dot-separated keys, for tracking
 * database setup and send failures. Several names differ from their values: for example,
 * IM_GROUP_SIGN_CLICK sends im_sign_click and IM_REPLY_CLICK sends im_replyme_card_click. Search
 * by value, not by name, when matching reported data.
 */
public class IMClickTraceConfig {

    public static final String IM_STATUS_OPEN = "im_status_open";

    public static final String IM_MORE_PL_KEEP = "im_more_pl_keep";

    public static final String IM_GROUP_SIGN_CLICK = "im_sign_click";

    public static final String IM_TAB_CLICK = "im_tab_click";
    /**
     * 点更多按钮
     */
    public static final String IM_MORE_CLICK = "im_more_click";

    public static final String IM_CHAT_ASSISTANT_CLICK = "im_chat_assistant_click";

    public static final String IM_MORE_ASSISTANT_CLICK = "im_more_assistant_click";

    public static final String IM_MORE_CREATE_CLICK = "im_more_create_click";
    /**
     * 搜索框中的搜索
     */
    public static final String IM_SEARCH_SINGLE = "im_search_single";

    public static final String IM_SINGLE_FOLLOW_CLICK = "im_single_follow_click";

    public static final String IM_SINGLE_BLACKLIST_CLICK = "im_single_blacklist_click";

    /**
     * The value ends in single_user, although the name says SINGLE_CHAT_USER. It is a separate key
     * from IM_REPORT_USER below.
     */
    public static final String IM_REPORT_SINGLE_CHAT_USER = "im_report_single_user";

    public static final String IM_REPORT_USER = "im_report_user";

    /**
     * Shares the im_more_turnoff prefix with IM_MORE_TURNOFF_CLICK. Keep the two values distinct.
     */
    public static final String IM_MORE_TURNOFF_SURE = "im_more_turnoff_sure";
    /**
     * 提示图标点击
     */
    public static final String IM_MORE_TIPS_CLICK = "im_more_tips_click";

    public static final String IM_MORE_SETTING_CLICK = "im_more_setting_click";

    public static final String IM_MORE_TURNOFF_CLICK = "im_more_turnoff_click";

    /**
     * 发送回复
     */
    public static final String IM_REPLY_COMMENT_SEND_CLICK = "reply_send_click";

    /**
     * The value contains replyme_card, which the constant name does not show.
     */
    public static final String IM_REPLY_CLICK = "im_replyme_card_click";
    /**
     *  ywh点击
     */
    public static final String IM_CARD_CLICK_YWH = "im_card_click_ywh";

    /**
     *  单聊选择是否通知
     */
    public static final String IM_CHAT_MESSAGE_SWITCH = "im_chat_remind_click";

    /**
     * 单聊查看聊到的记录
     */
    public static final String IM_CHAT_SINGLE_HISTORY = "im_chat_single_history";

    public static final String IM_REPLY_DEL = "im_reply_del";

    public static final String IM_AT_DEL = "im_at_del";
    /**
     * 点击发送消息按钮事件
     */
    public static final String IM_GROUP_SEND = "im_group_send";
    /**
     * 举报群聊
     */
    public static final String IM_REPORT_ENDAN = "im_report_endan";

    /**
     * Uses the same endan segment as IM_REPORT_ENDAN and the endan turn-off keys in this class.
     */
    public static final String IM_ENDAN_JOIN = "im_endan_join";
    /**
     * 点击引导群聊加入按钮
     */
    public static final String IM_GUIDE_JOIN = "im_guide_join";

    /**
     * The value says groupchat_remind, while the next constant sends setting_group. The names and
     * values do not follow one pattern.
     */
    public static final String IM_GROUP_MESSAGE_SWITCH_ITEM_CLICK = "im_groupchat_remind_click";

    public static final String IM_GROUP_MESSAGE_SWITCH_CLICK = "im_setting_group_click";

    /**
     * Although it sits among click keys, its value records a show event. It pairs with
     * IM_MYENDAN_CLICK below.
     */
    public static final String IM_MYENDAN_SHOW = "im_myendan_show";

    public static final String IM_MYENDAN_CLICK = "im_myendan_click";
    /**
     * 停掉弹窗确认
     */
    public static final String CLICK_STOPGROUP_QUESTION_CONFIRM = "im_endan_turnoff_confirm";
    /**
     * 停掉弹窗点击
     */
    public static final String CLICK_STOPGROUP_QUESTION = "im_endan_turnoff";

    /**
     * 分享面板联系人分区点击
     */
    public static final String CLICK_CONTACTS_IN_SHAREPANNEL = "im_share_contacts_click";

    /**
     * 搜索群聊
     */
    public static final String IM_SEARCH_GROUP = "im_search_group";
    /**
     * 搜索在线用户
     */
    public static final String IM_SEARCH_ONLINE = "im_search_online";

    /**
     * 卡片点击文章
     */
    public static final String IM_CARD_CLICK_ARTICLE = "im_card_click_article";
    /**
     * 卡片点击视频
     */
    public static final String IM_CARD_CLICK_VIDEO = "im_card_click_video";
    /**
     * 卡片点击直播
     */
    public static final String IM_CARD_CLICK_LIVE = "im_card_click_live";
    /**
     * 卡片点击音乐
     */
    public static final String IM_CARD_CLICK_MUSIC = "im_card_click_music";

    /**
     * A card-click key like the article, video, live and music ones; vc is used as it stands.
     */
    public static final String IM_CARD_CLICK_VC = "im_card_click_vc";

    /**
     * 未关注消息入口按钮
     */
    public static final String IM_UNFOLLOW_ENTRANCE_CLICK = "im_unfollow_entrance_click";

    /**
     * 未关注消息单聊总折叠条
     */
    public static final String IM_STRANGER_MESSAGE_SWITCH = "im_unfollow_collapse";
    /**
     * db 初始化的track的key
     */
    public static final String IM_DB_INIT_TRACK = "im.db.init.track";
    /**
     * IM消息发送失败的key
     */
    public static final String IM_SEND_FAILED = "im.send.failed.track";
}
