/*
 * Lists the string keys reported when a messaging screen, dialog or panel is shown;
 * IMClickTraceConfig holds the matching keys for taps. Callers use these constants instead of
 * repeating the literals, so each show event has one spelling.
 */
package com.bilibili.bplus.im.entity;

public class IMShowTraceConfig {

    public static final String IM_TIPS = "im_tips";

    public static final String IM_FORME = "im_forme";

    public static final String IM_UNLOGGED = "im_unlogged";

    /**
     * 我的群组
     */
    public static final String IM_CONTACTS = "im_contacts";
    /**
     * 公聊
     */
    public static final String IM_CHAT_GROUP = "im_chat_group";
    /**
     * 单聊
     */
    public static final String IM_CHAT_SINGLE_SHOW = "im_chat_single_show";
    /**
     * 搜索
     */
    public static final String IM_SEARCH = "im_search";

    public static final String IM_PRAISE = "im_praise";
    /**
     * 进入新公告页面
     */
    public static final String IM_SYSTEM_NOTICE = "im_system_notice";

    /**
     * Shares the private stem with IM_SHOW_PRIVATE and IM_PRIVATE_LETTER; keep the values
     * distinct.
     */
    public static final String IM_NO_PRIVATE = "im_no_private";

    /**
     * 强弹窗
     */
    public static final String IM_ENDAN_NOTICE = "im_endan_notice";
    /**
     * 私信
     */
    public static final String IM_PRIVATE_LETTER = "im_private_letter";

    /**
     * Its name mirrors IM_STATUS_OPEN among the click keys, but this one is reported as a show
     * event.
     */
    public static final String IM_STATUS_OFF = "im_status_off";
    /**
     * 进入新回复页面
     */
    public static final String IM_REPLY = "im_reply";

    /**
     * Has no describing comment; the value is used as it stands.
     */
    public static final String IM_MASTER_GUIDE = "im_master_guide";

    public static final String IM_SHOW_PRIVATE = "im_show_private";

    /**
     * 弹幕页--提示面板
     */
    public static final String IM_DANMU_PAGE = "im_danmu_page";

    /**
     * 新停群弹窗
     */
    public static final String IM_ENDAN_NEW = "im_endan_new";

}
