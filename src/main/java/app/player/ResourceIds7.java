/*
 * Maps names to int values as public static final fields of the nested StringIds class. There are
 * no methods and no mutable state, and no call order is needed. Most fields get their value in the
 * declaration, which makes them constant variables: javac copies the number into every class that
 * reads them. The 30 blank finals take their values in the static block at the end, so a reader
 * gets them from the field at run time, and that read first initializes StringIds. Across the
 * class the names are in ascending ASCII order and the values rise strictly in the same order. The
 * blank finals also fit that order at the place they are declared.
 */
package app.player;

/**
 * Declared final, so no subclass can add names under it or hide the nested class. Every value is
 * reached as ResourceIds7.StringIds.name, and no instance is ever needed.
 */
public final class ResourceIds7 {
    /**
     * Static nested class, so its fields need no ResourceIds7 instance. It holds 552 public static
     * final int fields: 522 with an initializer and 30 assigned in the static block. No two share
     * a value, so going from a value back to its name has one answer. The compiler does not
     * enforce this. A new entry belongs where both its name and its value fit the ascending order.
     * For example, a value strictly between 2131755376 and 2131755383 would go between
     * abc_toolbar_collapse_description and action_done.
     */
    public static final class StringIds {
        /**
         * Starts a run of 39 consecutive values, 2131755338 through 2131755376 at
         * abc_toolbar_collapse_description. Inside this run there is no spare integer for a new
         * name. This field is a constant variable, so changing 2131755338 here leaves any already
         * compiled reader holding the old number until that reader is recompiled.
         */
        public static final int abc_action_bar_home_description = 2131755338;
        public static final int abc_action_bar_up_description = 2131755339;
        public static final int abc_action_menu_overflow_description = 2131755340;
        public static final int abc_action_mode_done = 2131755341;
        public static final int abc_activity_chooser_view_see_all = 2131755342;
        public static final int abc_activitychooserview_choose_application = 2131755343;
        public static final int abc_capital_off = 2131755344;
        public static final int abc_capital_on = 2131755345;
        /**
         * The twelve abc_font_family_ entries take 2131755346 through 2131755357 in name order, so
         * body_1 comes before body_2 and display_1 to display_4 climb by one.
         */
        public static final int abc_font_family_body_1_material = 2131755346;
        public static final int abc_font_family_body_2_material = 2131755347;
        public static final int abc_font_family_button_material = 2131755348;
        public static final int abc_font_family_caption_material = 2131755349;
        public static final int abc_font_family_display_1_material = 2131755350;
        public static final int abc_font_family_display_2_material = 2131755351;
        public static final int abc_font_family_display_3_material = 2131755352;
        public static final int abc_font_family_display_4_material = 2131755353;
        public static final int abc_font_family_headline_material = 2131755354;
        public static final int abc_font_family_menu_material = 2131755355;
        public static final int abc_font_family_subhead_material = 2131755356;
        public static final int abc_font_family_title_material = 2131755357;
        /**
         * The nine abc_menu_*_shortcut_label entries take 2131755358 through 2131755366. The next
         * name, abc_prepend_shortcut_label, takes 2131755367 because "menu" sorts before
         * "prepend".
         */
        public static final int abc_menu_alt_shortcut_label = 2131755358;
        public static final int abc_menu_ctrl_shortcut_label = 2131755359;
        public static final int abc_menu_delete_shortcut_label = 2131755360;
        public static final int abc_menu_enter_shortcut_label = 2131755361;
        public static final int abc_menu_function_shortcut_label = 2131755362;
        public static final int abc_menu_meta_shortcut_label = 2131755363;
        public static final int abc_menu_shift_shortcut_label = 2131755364;
        public static final int abc_menu_space_shortcut_label = 2131755365;
        public static final int abc_menu_sym_shortcut_label = 2131755366;
        public static final int abc_prepend_shortcut_label = 2131755367;
        public static final int abc_search_hint = 2131755368;
        public static final int abc_searchview_description_clear = 2131755369;
        public static final int abc_searchview_description_query = 2131755370;
        public static final int abc_searchview_description_search = 2131755371;
        public static final int abc_searchview_description_submit = 2131755372;
        public static final int abc_searchview_description_voice = 2131755373;
        public static final int abc_shareactionprovider_share_with = 2131755374;
        public static final int abc_shareactionprovider_share_with_application = 2131755375;
        public static final int abc_toolbar_collapse_description = 2131755376;
        /**
         * The consecutive run breaks here. 2131755383 is 7 above abc_toolbar_collapse_description,
         * and action_settings at 2131755388 is 5 further on. Never derive a neighbour's value by
         * adding one; read it from its own declaration.
         */
        public static final int action_done = 2131755383;
        public static final int action_settings = 2131755388;
        /**
         * 2131755494 is 106 above action_settings (2131755388), and gaps of that size recur. The
         * next larger one is 2131756177 two lines below ask_for_float_window_permission, a step of
         * 658. appbar_ sorts after app_name because '_' comes before 'b' in ASCII.
         */
        public static final int app_name = 2131755494;
        public static final int appbar_scrolling_view_behavior = 2131755502;
        public static final int ask_for_float_window_permission = 2131755519;
        public static final int bili_channel_default_description = 2131756177;
        public static final int bili_channel_default_name = 2131756178;
        public static final int bili_share_sdk_compress_image_failed = 2131756224;
        public static final int bili_share_sdk_not_install_qq = 2131756226;
        public static final int bili_share_sdk_not_install_wechat = 2131756227;
        public static final int bili_share_sdk_progress_compress_image = 2131756228;
        public static final int bili_share_sdk_share_copy = 2131756233;
        public static final int bili_share_sdk_share_failed = 2131756234;
        public static final int bili_share_sdk_share_success = 2131756237;
        public static final int bili_socialize_selector_3p_title = 2131756242;
        public static final int bili_socialize_selector_bilibili_title = 2131756243;
        public static final int bili_socialize_selector_default_title = 2131756244;
        public static final int bili_socialize_share_failed_in_teenagers_mode = 2131756245;
        public static final int bili_socialize_text__im = 2131756246;
        public static final int bili_socialize_text_copy_url = 2131756247;
        public static final int bili_socialize_text_dynamic = 2131756248;
        public static final int bili_socialize_text_others = 2131756250;
        public static final int bili_socialize_text_qq_key = 2131756251;
        public static final int bili_socialize_text_qq_zone_key = 2131756252;
        public static final int bili_socialize_text_sina_key = 2131756254;
        public static final int bili_socialize_text_weixin_circle_key = 2131756255;
        public static final int bili_socialize_text_weixin_key = 2131756256;
        public static final int bind_phone_tip = 2131756608;
        public static final int blik_pkgname = 2131756632;
        public static final int bottom_dialog_menu_cancel = 2131756656;
        public static final int bottom_sheet_behavior = 2131756658;
        public static final int bplus_hours_ago = 2131756666;
        public static final int bplus_just = 2131756667;
        public static final int bplus_minutes_ago = 2131756668;
        public static final int bplus_today = 2131756669;
        public static final int bplus_view_buffering = 2131756670;
        public static final int bplus_yesterday = 2131756671;
        public static final int bplusbase_cancel = 2131756672;
        /**
         * Starts the longest gapless run in the class: 55 entries from 2131756673 to
         * br_webview_warning at 2131756727. Each value is written out in full, so deleting one
         * entry leaves a hole and renumbers nothing else.
         */
        public static final int br_action_done = 2131756673;
        public static final int br_ad = 2131756674;
        public static final int br_attention_action = 2131756675;
        public static final int br_attention_followed = 2131756676;
        public static final int br_attention_num_limit = 2131756677;
        public static final int br_auth_status_error_toast = 2131756678;
        public static final int br_bb_i_know = 2131756679;
        public static final int br_bili_share_sdk_share_failed = 2131756680;
        public static final int br_bili_share_sdk_share_success = 2131756681;
        public static final int br_bind_phone = 2131756682;
        /**
         * 2131756683 differs from cancel (2131756761), bplusbase_cancel (2131756672), pay_cancel
         * (2131762029) and live_design_cancel (2131759236). Swapping one similar name for another
         * changes which entry a caller refers to.
         */
        public static final int br_cancel = 2131756683;
        public static final int br_cancel_all_select = 2131756684;
        public static final int br_confirm = 2131756685;
        public static final int br_delete = 2131756686;
        public static final int br_dialog_logout_cancel = 2131756687;
        public static final int br_edit = 2131756688;
        public static final int br_ensure = 2131756689;
        public static final int br_error_code_format = 2131756690;
        public static final int br_failure = 2131756691;
        public static final int br_group_image_compress = 2131756692;
        public static final int br_group_image_compress_fail = 2131756693;
        public static final int br_handle_loading = 2131756694;
        public static final int br_images_empty = 2131756695;
        public static final int br_live_status_offline = 2131756696;
        public static final int br_live_status_online = 2131756697;
        public static final int br_load_failed = 2131756698;
        public static final int br_load_failed_with_click = 2131756699;
        /**
         * br_load_failed_with_click (2131756699) sorts before br_loading (2131756700) because '_'
         * is below 'i'. The same rule decides every prefix tie in this class.
         */
        public static final int br_loading = 2131756700;
        public static final int br_loading_style_v2 = 2131756701;
        public static final int br_login = 2131756702;
        public static final int br_login_pls = 2131756703;
        public static final int br_logout = 2131756704;
        public static final int br_msg_save_img_sdcard_permission_denied = 2131756705;
        public static final int br_nav_answer = 2131756706;
        public static final int br_network_error = 2131756707;
        public static final int br_network_unavailable = 2131756708;
        public static final int br_next_step = 2131756709;
        public static final int br_no_data_tips = 2131756710;
        public static final int br_no_network = 2131756711;
        public static final int br_open_with_browser = 2131756712;
        public static final int br_pls_try_later = 2131756713;
        public static final int br_posting = 2131756714;
        public static final int br_refresh = 2131756715;
        public static final int br_reload = 2131756716;
        public static final int br_select_all = 2131756717;
        public static final int br_submitting = 2131756718;
        public static final int br_success = 2131756719;
        public static final int br_tips_load_error = 2131756720;
        public static final int br_verifying = 2131756721;
        public static final int br_video_create_fmt = 2131756722;
        public static final int br_view_collapse = 2131756723;
        public static final int br_view_expand = 2131756724;
        public static final int br_view_more = 2131756725;
        public static final int br_vip_is_banned = 2131756726;
        public static final int br_webview_warning = 2131756727;
        public static final int cancel = 2131756761;
        public static final int cantsignture_str = 2131756771;
        public static final int character_counter_content_description = 2131756837;
        public static final int character_counter_pattern = 2131756838;
        public static final int clip_tag = 2131756919;
        public static final int comment2_activity_emoticon_tips = 2131757202;
        public static final int comment2_activity_tag = 2131757203;
        public static final int comment2_limited_tag = 2131757228;
        public static final int conversation_image_picker_send = 2131757397;
        public static final int date_relative_now_fmt = 2131757443;
        /**
         * day, day_yesterday and days_ago take 2131757444, 2131757445 and 2131757446. A name that
         * is a prefix of another sorts first, and "day_" precedes "days" since '_' (0x5F) is below
         * 's' (0x73).
         */
        public static final int day = 2131757444;
        public static final int day_yesterday = 2131757445;
        public static final int days_ago = 2131757446;
        public static final int delete_label = 2131757457;
        public static final int delete_label_with_count = 2131757458;
        public static final int dialog_btn_i_know = 2131757574;
        public static final int dialog_btn_i_know_v2 = 2131757575;
        public static final int dialog_msg_live_request_audio_permission = 2131757596;
        public static final int dialog_msg_live_request_camera_permission = 2131757597;
        public static final int dialog_msg_live_request_sdcard_write_permission = 2131757598;
        public static final int dialog_msg_request_camera_permission_common = 2131757601;
        public static final int dialog_msg_request_camera_permission_for_shot = 2131757602;
        public static final int dialog_msg_request_phone_permission = 2131757603;
        public static final int dialog_msg_request_sdcard_write_permission = 2131757605;
        public static final int dialog_msg_request_storage_permissions = 2131757606;
        public static final int dialog_msg_request_storage_permissions_for_download = 2131757607;
        public static final int dialog_msg_request_storage_permissions_for_pictures = 2131757608;
        public static final int done = 2131757640;
        public static final int draw_back = 2131757696;
        public static final int draw_back_me = 2131757697;
        public static final int edit = 2131757702;
        /**
         * The emoji_ block runs from 2131757726 here to emoji_zanle at 2131757789. Its 63 entries
         * span 64 integers, and the only gap is 2131757729, between emoji_empty_star (2131757728)
         * and emoji_heihei (2131757730).
         */
        public static final int emoji_anzhongguancha = 2131757726;
        public static final int emoji_ele = 2131757727;
        public static final int emoji_empty_star = 2131757728;
        public static final int emoji_heihei = 2131757730;
        public static final int emoji_kuku = 2131757731;
        public static final int emoji_kuzai = 2131757732;
        public static final int emoji_maimeng = 2131757733;
        public static final int emoji_memeda = 2131757734;
        public static final int emoji_miao = 2131757735;
        /**
         * The 50 emoji_name_ entries are consecutive from 2131757736 to emoji_name_zhuakuang at
         * 2131757785. They sit exactly between emoji_miao (2131757735) and emoji_star
         * (2131757786), so an added emoji_name_ entry has no free value.
         */
        public static final int emoji_name_baiyan = 2131757736;
        public static final int emoji_name_bishi = 2131757737;
        public static final int emoji_name_bizui = 2131757738;
        public static final int emoji_name_chan = 2131757739;
        public static final int emoji_name_dai = 2131757740;
        public static final int emoji_name_daku = 2131757741;
        public static final int emoji_name_dalao = 2131757742;
        public static final int emoji_name_dalian = 2131757743;
        public static final int emoji_name_dianzan = 2131757744;
        public static final int emoji_name_doge = 2131757745;
        public static final int emoji_name_facai = 2131757746;
        public static final int emoji_name_fanu = 2131757747;
        public static final int emoji_name_ganga = 2131757748;
        public static final int emoji_name_guilian = 2131757749;
        public static final int emoji_name_guzhang = 2131757750;
        public static final int emoji_name_haixiu = 2131757751;
        public static final int emoji_name_heirenwenhao = 2131757752;
        public static final int emoji_name_huaixiao = 2131757753;
        public static final int emoji_name_jingxia = 2131757754;
        public static final int emoji_name_keai = 2131757755;
        public static final int emoji_name_koubi = 2131757756;
        public static final int emoji_name_kun = 2131757757;
        public static final int emoji_name_lengmo = 2131757758;
        public static final int emoji_name_liubixue = 2131757759;
        public static final int emoji_name_liuhan = 2131757760;
        public static final int emoji_name_liulei = 2131757761;
        public static final int emoji_name_miantian = 2131757762;
        public static final int emoji_name_mudengkoudai = 2131757763;
        public static final int emoji_name_nanguo = 2131757764;
        public static final int emoji_name_outu = 2131757765;
        public static final int emoji_name_qinqin = 2131757766;
        public static final int emoji_name_se = 2131757767;
        public static final int emoji_name_shengbing = 2131757768;
        public static final int emoji_name_shengqi = 2131757769;
        public static final int emoji_name_shuizhao = 2131757770;
        public static final int emoji_name_sikao = 2131757771;
        public static final int emoji_name_tiaokan = 2131757772;
        public static final int emoji_name_tiaopi = 2131757773;
        public static final int emoji_name_touxiao = 2131757774;
        public static final int emoji_name_tuxue = 2131757775;
        public static final int emoji_name_weiqu = 2131757776;
        public static final int emoji_name_weixiao = 2131757777;
        public static final int emoji_name_wunai = 2131757778;
        public static final int emoji_name_xiaoku = 2131757779;
        public static final int emoji_name_xieyanxiao = 2131757780;
        public static final int emoji_name_yiwen = 2131757781;
        public static final int emoji_name_yun = 2131757782;
        public static final int emoji_name_zaijian = 2131757783;
        public static final int emoji_name_zhoumei = 2131757784;
        public static final int emoji_name_zhuakuang = 2131757785;
        public static final int emoji_star = 2131757786;
        public static final int emoji_wenhao = 2131757787;
        public static final int emoji_yellow_key = 2131757788;
        public static final int emoji_zanle = 2131757789;
        /**
         * Continues straight on from emoji_zanle (2131757789). 28 consecutive emoticon_ entries
         * run from 2131757790 to emoticon_vip_buy_subtitle at 2131757817.
         */
        public static final int emoticon_activity_emoticon_tips = 2131757790;
        public static final int emoticon_activity_tag = 2131757791;
        public static final int emoticon_check_detail = 2131757792;
        public static final int emoticon_create_order = 2131757793;
        public static final int emoticon_emoticon_loading_error = 2131757794;
        public static final int emoticon_emoticon_loading_error_retry = 2131757795;
        public static final int emoticon_enter_suit_center = 2131757796;
        public static final int emoticon_limited_tag = 2131757797;
        public static final int emoticon_load_error_hint = 2131757798;
        public static final int emoticon_load_refresh = 2131757799;
        public static final int emoticon_loading = 2131757800;
        public static final int emoticon_my_emoticon = 2131757801;
        public static final int emoticon_order_check = 2131757802;
        public static final int emoticon_pay_failed = 2131757803;
        public static final int emoticon_post_tip_error_vip_is_banned = 2131757804;
        public static final int emoticon_preview = 2131757805;
        public static final int emoticon_setting_add = 2131757806;
        public static final int emoticon_setting_added_emoticon = 2131757807;
        public static final int emoticon_setting_big_vip = 2131757808;
        public static final int emoticon_setting_done = 2131757809;
        public static final int emoticon_setting_no_net_error = 2131757810;
        public static final int emoticon_setting_not_add_emoticon = 2131757811;
        public static final int emoticon_setting_pay = 2131757812;
        public static final int emoticon_setting_remove = 2131757813;
        public static final int emoticon_setting_sort = 2131757814;
        public static final int emoticon_setting_vip = 2131757815;
        public static final int emoticon_vip_buy_button = 2131757816;
        public static final int emoticon_vip_buy_subtitle = 2131757817;
        public static final int error_group_dao_canot_join_exited_group = 2131757895;
        /**
         * A blank final, given 2131757897 in the static block. That still fits between 2131757895
         * above and 2131757898 below. Because it is not a constant variable, it cannot be a switch
         * case label, while the fields on either side can.
         */
        public static final int error_msg_nonetwork;
        /**
         * Thirteen consecutive values from 2131757898 to error_msg_sub_process_error at
         * 2131757910. Together with the blank finals error_msg_nonetwork (2131757897) and
         * error_msg_timeout (2131757911), the error_msg_ names cover 15 gapless integers. Whether
         * a field is a constant has no effect on its place in the order.
         */
        public static final int error_msg_service_call_group_failed = 2131757898;
        public static final int error_msg_service_connect_err = 2131757899;
        public static final int error_msg_service_forbidden_content = 2131757900;
        public static final int error_msg_service_msg_too_long = 2131757901;
        public static final int error_msg_service_not_friends = 2131757902;
        public static final int error_msg_service_privilege_denied = 2131757903;
        public static final int error_msg_service_publish_kafka_failed = 2131757904;
        public static final int error_msg_service_receive_empty = 2131757905;
        public static final int error_msg_service_send_timeout = 2131757906;
        public static final int error_msg_service_server_err = 2131757907;
        public static final int error_msg_service_system_err = 2131757908;
        public static final int error_msg_service_write_msg_failed = 2131757909;
        public static final int error_msg_sub_process_error = 2131757910;
        /**
         * A blank final. 2131757911 is one above error_msg_sub_process_error and is set only in
         * the static block, so readers get it at run time.
         */
        public static final int error_msg_timeout;
        /**
         * Fifteen consecutive values, 2131757915 through 2131757929. error_ret_code_group_no_exist
         * (2131757918) and error_ret_code_group_not_exist (2131757919) differ by one letter and by
         * one, so a typo between them silently picks the other entry.
         */
        public static final int error_ret_code_already_in_group = 2131757915;
        public static final int error_ret_code_been_friends = 2131757916;
        public static final int error_ret_code_group_disband = 2131757917;
        public static final int error_ret_code_group_no_exist = 2131757918;
        public static final int error_ret_code_group_not_exist = 2131757919;
        public static final int error_ret_code_group_not_in_group = 2131757920;
        public static final int error_ret_code_group_over = 2131757921;
        public static final int error_ret_code_have_delete_medal = 2131757922;
        public static final int error_ret_code_have_join_another_group = 2131757923;
        public static final int error_ret_code_invalid_group_id = 2131757924;
        public static final int error_ret_code_other_agree = 2131757925;
        public static final int error_ret_code_over_limits_her = 2131757926;
        public static final int error_ret_code_over_limits_you = 2131757927;
        public static final int error_ret_code_server_exception = 2131757928;
        public static final int error_ret_code_user_s_forbidden = 2131757929;
        public static final int error_selecting_file = 2131757931;
        public static final int expand_button_title = 2131757940;
        public static final int fab_transformation_scrim_behavior = 2131757942;
        public static final int fab_transformation_sheet_behavior = 2131757943;
        public static final int following_reload = 2131758193;
        public static final int footer_error = 2131758275;
        public static final int footer_loading = 2131758276;
        public static final int footer_no_more = 2131758277;
        public static final int goto_binding = 2131758485;
        public static final int group_image_too_big = 2131758496;
        public static final int has_video_toast = 2131758512;
        public static final int hide_bottom_view_on_scroll_behavior = 2131758520;
        public static final int hour = 2131758582;
        public static final int hours_ago = 2131758583;
        public static final int ijkplayer_dummy = 2131758623;
        /**
         * The last initialized field before 13 blank finals. Those finals run from 2131758735 to
         * 2131758752, and image_picker_add_max_count resumes constants at 2131758781.
         */
        public static final int im_original_pic = 2131758712;
        /**
         * The twelve im_share_type_ blank finals take 2131758735 through 2131758746 in name order,
         * and im_sleep_hint_toast takes 2131758752. Code in another class that reads any of them
         * compiles to a field read, not a copied number. A new value here therefore reaches
         * readers without recompiling them. It also cannot appear as a case label.
         */
        public static final int im_share_type_article;
        public static final int im_share_type_bangumi;
        public static final int im_share_type_documentary;
        public static final int im_share_type_domestic;
        public static final int im_share_type_drama;
        public static final int im_share_type_dynamic;
        public static final int im_share_type_image_text;
        public static final int im_share_type_live;
        public static final int im_share_type_movie;
        public static final int im_share_type_music;
        public static final int im_share_type_video_clip;
        public static final int im_share_type_video_normal;
        public static final int im_sleep_hint_toast;
        public static final int image_picker_add_max_count = 2131758781;
        public static final int image_picker_gallery_send = 2131758783;
        public static final int image_picker_max_count = 2131758785;
        public static final int image_picker_send = 2131758786;
        public static final int images_empty = 2131758796;
        public static final int just = 2131758868;
        public static final int live_combo_super_great_fire_ball = 2131759201;
        public static final int live_design_cancel = 2131759236;
        public static final int live_design_sure = 2131759237;
        public static final int load_origin_image_failed = 2131760253;
        public static final int max_publish_image_count = 2131761004;
        /**
         * minute (2131761028) and minutes_ago (2131761029) follow the prefix rule. So do month
         * (2131761033), month_specific (2131761034) and months_ago (2131761036), where "month_"
         * precedes "months".
         */
        public static final int minute = 2131761028;
        public static final int minutes_ago = 2131761029;
        public static final int month = 2131761033;
        public static final int month_specific = 2131761034;
        public static final int months_ago = 2131761036;
        public static final int mtrl_chip_close_icon_content_description = 2131761063;
        public static final int no_data = 2131761700;
        public static final int nope = 2131761717;
        public static final int notification_new_msg_hint = 2131761735;
        /**
         * Twelve blank finals, consecutive from 2131761748 to notification_type_member_kicked_tip
         * at 2131761759. They follow notification_new_msg_hint (2131761735), a constant, without
         * breaking the ascending order.
         */
        public static final int notification_type_admin_duty_tip;
        public static final int notification_type_admin_fired_tip;
        public static final int notification_type_admin_kick_off_tip;
        public static final int notification_type_apply_bind_friend_tip;
        public static final int notification_type_auto_created_group_tip;
        public static final int notification_type_bind_friend_success_tip;
        public static final int notification_type_dissolve_tip;
        public static final int notification_type_join_group;
        public static final int notification_type_join_group_admin;
        public static final int notification_type_joined_tip;
        public static final int notification_type_member_exit_tip;
        public static final int notification_type_member_kicked_tip;
        /**
         * Five consecutive values, 2131762008 through 2131762012. path_ sorts after password_
         * because 't' is above 's'.
         */
        public static final int password_toggle_content_description = 2131762008;
        public static final int path_password_eye = 2131762009;
        public static final int path_password_eye_mask_strike_through = 2131762010;
        public static final int path_password_eye_mask_visible = 2131762011;
        public static final int path_password_strike_through = 2131762012;
        /**
         * The pay_ block spans 2131762019 to pay_value_custom_title at 2131762123: 74 entries over
         * 105 integers. pay_bb_ sorts before pay_bcoin_, which sorts before pay_bp_, by the second
         * letter after "pay_b".
         */
        public static final int pay_bb_not_enough_title = 2131762019;
        public static final int pay_bb_query_fialed = 2131762020;
        public static final int pay_bb_quick_pay_failed = 2131762021;
        public static final int pay_bb_recharge_failed = 2131762022;
        public static final int pay_bb_recharge_success = 2131762023;
        public static final int pay_bcoin_suffix = 2131762024;
        public static final int pay_bp_agreement = 2131762025;
        public static final int pay_cancel = 2131762029;
        public static final int pay_custom_number = 2131762050;
        public static final int pay_custom_number_title = 2131762051;
        public static final int pay_ensure = 2131762052;
        public static final int pay_fail_and_retry = 2131762053;
        public static final int pay_go_to_alipay = 2131762055;
        public static final int pay_going_to_qq_wallet = 2131762056;
        public static final int pay_going_to_wechat = 2131762057;
        public static final int pay_handle_loading = 2131762058;
        /**
         * pay_handle_loading2 (2131762059) directly follows pay_handle_loading (2131762058),
         * because a name sorts just after any name that is its prefix.
         */
        public static final int pay_handle_loading2 = 2131762059;
        public static final int pay_init_payment_info_error = 2131762060;
        public static final int pay_known = 2131762061;
        public static final int pay_load_failed_with_click = 2131762062;
        public static final int pay_loading = 2131762063;
        public static final int pay_movie_alert_always_finish_activities = 2131762064;
        public static final int pay_new_wallet_title = 2131762070;
        public static final int pay_new_wallet_transaction_details_title = 2131762071;
        public static final int pay_no_data_tips = 2131762073;
        public static final int pay_no_qq_tip = 2131762074;
        public static final int pay_no_wechat_tip = 2131762075;
        public static final int pay_not_sufficient_bcoin_desc = 2131762076;
        public static final int pay_not_sufficient_bcoin_with_payment_desc = 2131762077;
        public static final int pay_notice = 2131762079;
        /**
         * From here, 44 consecutive values run through 2131762123 at pay_value_custom_title, with
         * no gap.
         */
        public static final int pay_ok = 2131762080;
        public static final int pay_paying_after_recharge = 2131762081;
        public static final int pay_processing_result = 2131762082;
        public static final int pay_recharge_amount = 2131762083;
        public static final int pay_recharge_and_payment = 2131762084;
        public static final int pay_recharge_coupon = 2131762085;
        public static final int pay_recharge_denomination_error_msg = 2131762086;
        public static final int pay_recharge_fail = 2131762087;
        public static final int pay_recharge_immediately = 2131762088;
        public static final int pay_recharge_not_enough_msg = 2131762089;
        public static final int pay_recharge_not_enough_tip = 2131762090;
        public static final int pay_recharge_now = 2131762091;
        public static final int pay_recharge_ok = 2131762092;
        public static final int pay_recharge_pay = 2131762093;
        public static final int pay_recharge_pay_msg = 2131762094;
        public static final int pay_recharge_pay_title = 2131762095;
        public static final int pay_recharge_querying = 2131762096;
        public static final int pay_recharge_rest_bcoin = 2131762097;
        public static final int pay_recharge_suc = 2131762098;
        public static final int pay_recharge_suc_go_payment = 2131762099;
        public static final int pay_recharge_success_dialog_btn_continue = 2131762100;
        public static final int pay_recharge_success_dialog_btn_wallet = 2131762101;
        public static final int pay_recharge_success_dialog_content = 2131762102;
        public static final int pay_recharge_success_dialog_title = 2131762103;
        public static final int pay_recharge_title = 2131762104;
        public static final int pay_recharge_user_define_text = 2131762105;
        public static final int pay_recharge_value_custom = 2131762106;
        public static final int pay_server_error = 2131762107;
        public static final int pay_something_wrong = 2131762108;
        public static final int pay_stage_desc = 2131762109;
        public static final int pay_stage_title = 2131762110;
        public static final int pay_sure = 2131762111;
        public static final int pay_tips_empty = 2131762112;
        public static final int pay_tips_empty_pay_channel = 2131762113;
        public static final int pay_tips_get_assets_recharge_param_empty = 2131762114;
        public static final int pay_tips_get_assets_recharge_param_failed = 2131762115;
        public static final int pay_tips_get_assets_recharge_param_reentrant = 2131762116;
        public static final int pay_tips_loading = 2131762117;
        public static final int pay_tipsview_retry = 2131762118;
        public static final int pay_toast_no_alipay = 2131762119;
        public static final int pay_toast_no_qq = 2131762120;
        public static final int pay_toast_no_wechat = 2131762121;
        public static final int pay_user_cancel_pay = 2131762122;
        public static final int pay_value_custom_title = 2131762123;
        public static final int permission_tips_dialog_msg_request_location_common = 2131762188;
        public static final int pinned_bottom_sheet_behavior = 2131762277;
        public static final int player_danmaku_rec_text_default = 2131762313;
        public static final int please_wait = 2131762465;
        /**
         * Three blank finals, 2131762531 to 2131762533. They fall between please_wait (2131762465)
         * and pref_summary_danmaku_engine_dfm (2131762614), matching their place by name.
         */
        public static final int pref_key_group_at;
        public static final int pref_key_group_comment;
        public static final int pref_key_group_like;
        public static final int pref_summary_danmaku_engine_dfm = 2131762614;
        public static final int pref_summary_danmaku_engine_dfm_plus = 2131762615;
        /**
         * The recharge_ entries run from 2131762898 to 2131762911 but are not consecutive. After
         * 2131762899 the next value is 2131762903, so the step here is 4.
         */
        public static final int recharge_bcoin_protocol_title = 2131762898;
        public static final int recharge_bcoin_title = 2131762899;
        public static final int recharge_custom_amount_hint = 2131762903;
        public static final int recharge_custom_hint_default = 2131762904;
        public static final int recharge_custom_hint_warning_max = 2131762905;
        public static final int recharge_custom_hint_warning_min = 2131762906;
        public static final int recharge_menu_introduce = 2131762908;
        public static final int recharge_reminder_amount_title = 2131762911;
        public static final int search_menu_title = 2131763084;
        public static final int second = 2131763127;
        public static final int seconds_ago = 2131763128;
        public static final int setting_manual = 2131763147;
        public static final int share_text = 2131763171;
        public static final int share_title = 2131763172;
        public static final int share_topic_bili = 2131763179;
        public static final int share_video_text = 2131763180;
        public static final int share_video_title = 2131763181;
        public static final int sign_and_pay_failed = 2131763187;
        public static final int sohu_api_url_1 = 2131763423;
        public static final int sohu_api_url_2 = 2131763424;
        public static final int sohu_api_url_p2purl = 2131763425;
        public static final int sohu_api_url_segment = 2131763426;
        /**
         * Ten consecutive ssl_error_ values, 2131763499 through 2131763508. ssl_error_notice
         * (2131763504) sorts before ssl_error_notyetvalid (2131763505) because 'i' is below 'y'.
         */
        public static final int ssl_error_date_invalid = 2131763499;
        public static final int ssl_error_expired = 2131763500;
        public static final int ssl_error_hints = 2131763501;
        public static final int ssl_error_idmismatch = 2131763502;
        public static final int ssl_error_link = 2131763503;
        public static final int ssl_error_notice = 2131763504;
        public static final int ssl_error_notyetvalid = 2131763505;
        public static final int ssl_error_title = 2131763506;
        public static final int ssl_error_untrusted = 2131763507;
        public static final int ssl_error_warning = 2131763508;
        public static final int status_bar_notification_info_overflow = 2131763519;
        public static final int sticker_add_failed = 2131763525;
        public static final int sticker_insert_failed = 2131763527;
        public static final int sticker_insert_success = 2131763528;
        public static final int sticker_manage_title = 2131763529;
        public static final int sticker_save_failed = 2131763530;
        public static final int sticker_save_success = 2131763531;
        public static final int summary_collapsed_preference_list = 2131763573;
        public static final int sure = 2131763589;
        /**
         * Starts a run of 38 consecutive values, 2131763621 through 2131763658 at
         * teenagers_welcome_continue_to_use. close_teenagers_mode_desc (2131763624) precedes
         * closed (2131763625) because '_' is below 'd'.
         */
        public static final int teenagers_anti_addiction = 2131763621;
        public static final int teenagers_anti_addiction_desc = 2131763622;
        public static final int teenagers_close_teenagers_mode = 2131763623;
        public static final int teenagers_close_teenagers_mode_desc = 2131763624;
        public static final int teenagers_closed = 2131763625;
        public static final int teenagers_confirm_password = 2131763626;
        public static final int teenagers_curfew_mode = 2131763627;
        public static final int teenagers_curfew_mode_desc = 2131763628;
        public static final int teenagers_dialog_enter_teenagers_mode = 2131763629;
        public static final int teenagers_dialog_know = 2131763630;
        public static final int teenagers_dialog_title = 2131763631;
        public static final int teenagers_feature_not_available = 2131763632;
        public static final int teenagers_find_password = 2131763633;
        public static final int teenagers_find_password_desc = 2131763634;
        public static final int teenagers_forget = 2131763635;
        public static final int teenagers_keep_experience = 2131763636;
        public static final int teenagers_logout = 2131763637;
        public static final int teenagers_logout_desc = 2131763638;
        public static final int teenagers_mode_tip = 2131763639;
        public static final int teenagers_modify_password = 2131763640;
        public static final int teenagers_modify_password_desc = 2131763641;
        public static final int teenagers_new_password = 2131763642;
        public static final int teenagers_new_password_confirm = 2131763643;
        public static final int teenagers_open_success = 2131763644;
        public static final int teenagers_open_teenagers_mode = 2131763645;
        public static final int teenagers_operate_next_step = 2131763646;
        public static final int teenagers_operate_verify = 2131763647;
        public static final int teenagers_password_different = 2131763648;
        public static final int teenagers_password_error = 2131763649;
        public static final int teenagers_password_modify_success = 2131763650;
        public static final int teenagers_pwd_holder = 2131763651;
        public static final int teenagers_set_password = 2131763652;
        public static final int teenagers_set_password_desc = 2131763653;
        public static final int teenagers_state_off_content = 2131763654;
        public static final int teenagers_state_off_title = 2131763655;
        public static final int teenagers_state_on_content = 2131763656;
        public static final int teenagers_state_on_title = 2131763657;
        public static final int teenagers_welcome_continue_to_use = 2131763658;
        /**
         * The tip_ names all come before tips_load_empty (2131763896). tip_share_success sits at
         * 2131763855 because "tip_" sorts below "tips".
         */
        public static final int tip_gallery_not_found = 2131763771;
        public static final int tip_no_network = 2131763802;
        public static final int tip_record_forbidden = 2131763814;
        public static final int tip_share_canceled = 2131763851;
        public static final int tip_share_failed = 2131763852;
        public static final int tip_share_init_failed = 2131763853;
        public static final int tip_share_success = 2131763855;
        public static final int tips_load_empty = 2131763896;
        public static final int tips_load_error = 2131763897;
        public static final int tips_no_data = 2131763903;
        public static final int title_bind_phone_tip = 2131763925;
        public static final int title_blink_number = 2131763927;
        public static final int title_chat_album = 2131763932;
        public static final int title_chat_send = 2131763942;
        public static final int title_delete_emoticons = 2131763955;
        public static final int title_download_pic = 2131763963;
        public static final int title_emoticons_add = 2131763967;
        /**
         * title_image_picker (2131763994) and title_image_picker_folder (2131763995) are adjacent.
         * So are title_image_success_location (2131763996) and title_image_success_save
         * (2131763997), making four consecutive values.
         */
        public static final int title_image_picker = 2131763994;
        public static final int title_image_picker_folder = 2131763995;
        public static final int title_image_success_location = 2131763996;
        public static final int title_image_success_save = 2131763997;
        public static final int title_save_image_failed = 2131764044;
        public static final int toast_gif_too_large = 2131764094;
        public static final int type_tag_value = 2131764121;
        /**
         * v7_preference_off and v7_preference_on take 2131764605 and 2131764606. They come before
         * every video_ name because '7' (0x37) is below 'i' (0x69).
         */
        public static final int v7_preference_off = 2131764605;
        public static final int v7_preference_on = 2131764606;
        public static final int video_download_cancel_all = 2131764704;
        /**
         * Five consecutive values, 2131764728 through 2131764732. The order is by name (hd, high,
         * low, medium, super), not by any ranking the names might suggest.
         */
        public static final int video_download_quality_hd_text = 2131764728;
        public static final int video_download_quality_high_text = 2131764729;
        public static final int video_download_quality_low_text = 2131764730;
        public static final int video_download_quality_medium_text = 2131764731;
        public static final int video_download_quality_super_text = 2131764732;
        public static final int video_download_storage_left = 2131764734;
        public static final int video_download_storage_unusable = 2131764735;
        public static final int view_origin_image = 2131764905;
        /**
         * year (2131765058), year_specific (2131765060), years_ago (2131765062) and yesterday
         * (2131765064) step by two, and their order follows the '_' before 's' rule.
         */
        public static final int year = 2131765058;
        public static final int year_specific = 2131765060;
        public static final int years_ago = 2131765062;
        /**
         * 2131765064 is the largest value here and 2131755338 the smallest, a span of 9726. The
         * gap from 2131765064 up to Integer.MAX_VALUE (2147483647) is 15718583.
         */
        public static final int yesterday = 2131765064;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Runs once, when StringIds is initialized, so each of the 30 blank finals has its
            // value before any read of it completes. javac requires exactly one assignment per
            // blank final. Leaving one out, or assigning it twice, fails to compile.
            error_msg_nonetwork = 2131757897;
            error_msg_timeout = 2131757911;
            // Moving a literal from here into the field's declaration would make it a constant
            // variable. Readers would then copy the number at compile time and could use it as a
            // case label.
            im_share_type_article = 2131758735;
            im_share_type_bangumi = 2131758736;
            im_share_type_documentary = 2131758737;
            im_share_type_domestic = 2131758738;
            im_share_type_drama = 2131758739;
            im_share_type_dynamic = 2131758740;
            im_share_type_image_text = 2131758741;
            im_share_type_live = 2131758742;
            im_share_type_movie = 2131758743;
            im_share_type_music = 2131758744;
            im_share_type_video_clip = 2131758745;
            im_share_type_video_normal = 2131758746;
            im_sleep_hint_toast = 2131758752;
            // These twelve assignments follow the declaration order. Each right side is a literal,
            // so reordering the statements leaves every value unchanged.
            notification_type_admin_duty_tip = 2131761748;
            notification_type_admin_fired_tip = 2131761749;
            notification_type_admin_kick_off_tip = 2131761750;
            notification_type_apply_bind_friend_tip = 2131761751;
            notification_type_auto_created_group_tip = 2131761752;
            notification_type_bind_friend_success_tip = 2131761753;
            notification_type_dissolve_tip = 2131761754;
            notification_type_join_group = 2131761755;
            notification_type_join_group_admin = 2131761756;
            notification_type_joined_tip = 2131761757;
            notification_type_member_exit_tip = 2131761758;
            notification_type_member_kicked_tip = 2131761759;
            // The last three assignments give pref_key_group_at, pref_key_group_comment and
            // pref_key_group_like 2131762531, 2131762532 and 2131762533, the same ascending order
            // as their names.
            pref_key_group_at = 2131762531;
            pref_key_group_comment = 2131762532;
            pref_key_group_like = 2131762533;
        }
    }
}
