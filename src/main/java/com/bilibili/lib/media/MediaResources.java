/*
 * Holds integer ids as public static final fields of the nested ResourceIds class, which is the
 * only declared member of the outer class. Most fields get their values in the declaration, so
 * they are compile-time constants that javac copies into every class reading them. Five are blank
 * finals set in a static initializer and are read from ResourceIds at run time. In declaration
 * order the names ascend by character code and the values rise strictly with them, so no two
 * fields share a value, and the static-block values fit that order too.
 */
package com.bilibili.lib.media;

/**
 * String resource ids used by the media library.
 */
public final class MediaResources {
    /**
     * Being a static nested class, it needs no outer instance, so fields are reached as
     * MediaResources.ResourceIds.name. It declares no methods and no mutable state, and every
     * field is final, so once the class is initialized no value can change.
     */
    public static final class ResourceIds {

        /**
         * A constant like this one is inlined wherever it is used. If the value here changes,
         * every class that reads it must be recompiled, or it keeps the old number. Being
         * constant, the id can also serve as a switch case label or as an annotation element
         * value.
         */
        public static final int abc_action_bar_home_description      =     2131755338;

        public static final int abc_action_bar_up_description      =     2131755339;

        public static final int abc_action_menu_overflow_description      =     2131755340;

        public static final int abc_action_mode_done      =     2131755341;

        /**
         * Sorts ahead of abc_activitychooserview_choose_application because the underscore has a
         * lower character code than c. The same rule puts app_name ahead of
         * appbar_scrolling_view_behavior further down.
         */
        public static final int abc_activity_chooser_view_see_all      =     2131755342;

        public static final int abc_activitychooserview_choose_application      =     2131755343;

        public static final int abc_capital_off      =     2131755344;

        public static final int abc_capital_on      =     2131755345;

        public static final int abc_font_family_body_1_material      =     2131755346;

        public static final int abc_font_family_body_2_material      =     2131755347;

        public static final int abc_font_family_button_material      =     2131755348;

        public static final int abc_font_family_caption_material      =     2131755349;

        public static final int abc_font_family_display_1_material      =     2131755350;

        public static final int abc_font_family_display_2_material      =     2131755351;

        public static final int abc_font_family_display_3_material      =     2131755352;

        public static final int abc_font_family_display_4_material      =     2131755353;

        public static final int abc_font_family_headline_material      =     2131755354;

        public static final int abc_font_family_menu_material      =     2131755355;

        public static final int abc_font_family_subhead_material      =     2131755356;

        public static final int abc_font_family_title_material      =     2131755357;

        /**
         * The whole abc_ block is one unbroken run of 39 fields on 39 consecutive values, from
         * 2131755338 at the top through 2131755376 at abc_toolbar_collapse_description.
         */
        public static final int abc_menu_alt_shortcut_label      =     2131755358;

        public static final int abc_menu_ctrl_shortcut_label      =     2131755359;

        public static final int abc_menu_delete_shortcut_label      =     2131755360;

        public static final int abc_menu_enter_shortcut_label      =     2131755361;

        public static final int abc_menu_function_shortcut_label      =     2131755362;

        public static final int abc_menu_meta_shortcut_label      =     2131755363;

        public static final int abc_menu_shift_shortcut_label      =     2131755364;

        public static final int abc_menu_space_shortcut_label      =     2131755365;

        public static final int abc_menu_sym_shortcut_label      =     2131755366;

        public static final int abc_prepend_shortcut_label      =     2131755367;

        public static final int abc_search_hint      =     2131755368;

        public static final int abc_searchview_description_clear      =     2131755369;

        public static final int abc_searchview_description_query      =     2131755370;

        public static final int abc_searchview_description_search      =     2131755371;

        public static final int abc_searchview_description_submit      =     2131755372;

        public static final int abc_searchview_description_voice      =     2131755373;

        public static final int abc_shareactionprovider_share_with      =     2131755374;

        public static final int abc_shareactionprovider_share_with_application      =     2131755375;

        public static final int abc_toolbar_collapse_description      =     2131755376;

        /**
         * After the abc_ run ends at 2131755376, the values jump to 2131755383, leaving the six
         * numbers from 2131755377 to 2131755382 unused in this class. Gaps like this recur
         * throughout the list, so adjacent fields need not hold adjacent values.
         */
        public static final int action_done      =     2131755383;

        public static final int action_settings      =     2131755388;

        /**
         * The step between neighbours varies widely, here 106 up from action_settings, so no
         * field's id can be worked out from another's by a fixed offset.
         */
        public static final int app_name      =     2131755494;

        public static final int appbar_scrolling_view_behavior      =     2131755502;

        public static final int ask_for_float_window_permission      =     2131755519;

        /**
         * The failed and success ids here are 2131756234 and 2131756237, three apart. Even two
         * fields that share a long prefix are not always adjacent in value.
         */
        public static final int bili_share_sdk_share_failed      =     2131756234;

        public static final int bili_share_sdk_share_success      =     2131756237;

        public static final int bottom_dialog_menu_cancel      =     2131756656;

        public static final int bottom_sheet_behavior      =     2131756658;

        /**
         * The br_ fields form a single unbroken run of 55 consecutive values, 2131756673 through
         * 2131756727, in the same name order as the rest of the class.
         */
        public static final int br_action_done      =     2131756673;

        public static final int br_ad      =     2131756674;

        public static final int br_attention_action      =     2131756675;

        public static final int br_attention_followed      =     2131756676;

        public static final int br_attention_num_limit      =     2131756677;

        public static final int br_auth_status_error_toast      =     2131756678;

        public static final int br_bb_i_know      =     2131756679;

        /**
         * This field is distinct from the unprefixed bili_share_sdk_share_failed above: 2131756680
         * here against 2131756234 there. Swapping one name for the other changes which id is
         * passed along.
         */
        public static final int br_bili_share_sdk_share_failed      =     2131756680;

        public static final int br_bili_share_sdk_share_success      =     2131756681;

        public static final int br_bind_phone      =     2131756682;

        public static final int br_cancel      =     2131756683;

        public static final int br_cancel_all_select      =     2131756684;

        public static final int br_confirm      =     2131756685;

        public static final int br_delete      =     2131756686;

        public static final int br_dialog_logout_cancel      =     2131756687;

        public static final int br_edit      =     2131756688;

        public static final int br_ensure      =     2131756689;

        public static final int br_error_code_format      =     2131756690;

        public static final int br_failure      =     2131756691;

        public static final int br_group_image_compress      =     2131756692;

        public static final int br_group_image_compress_fail      =     2131756693;

        public static final int br_handle_loading      =     2131756694;

        public static final int br_images_empty      =     2131756695;

        public static final int br_live_status_offline      =     2131756696;

        public static final int br_live_status_online      =     2131756697;

        public static final int br_load_failed      =     2131756698;

        public static final int br_load_failed_with_click      =     2131756699;

        public static final int br_loading      =     2131756700;

        public static final int br_loading_style_v2      =     2131756701;

        public static final int br_login      =     2131756702;

        public static final int br_login_pls      =     2131756703;

        public static final int br_logout      =     2131756704;

        public static final int br_msg_save_img_sdcard_permission_denied      =     2131756705;

        public static final int br_nav_answer      =     2131756706;

        public static final int br_network_error      =     2131756707;

        public static final int br_network_unavailable      =     2131756708;

        public static final int br_next_step      =     2131756709;

        public static final int br_no_data_tips      =     2131756710;

        public static final int br_no_network      =     2131756711;

        public static final int br_open_with_browser      =     2131756712;

        public static final int br_pls_try_later      =     2131756713;

        public static final int br_posting      =     2131756714;

        public static final int br_refresh      =     2131756715;

        public static final int br_reload      =     2131756716;

        public static final int br_select_all      =     2131756717;

        public static final int br_submitting      =     2131756718;

        public static final int br_success      =     2131756719;

        public static final int br_tips_load_error      =     2131756720;

        public static final int br_verifying      =     2131756721;

        public static final int br_video_create_fmt      =     2131756722;

        public static final int br_view_collapse      =     2131756723;

        public static final int br_view_expand      =     2131756724;

        public static final int br_view_more      =     2131756725;

        public static final int br_vip_is_banned      =     2131756726;

        public static final int br_webview_warning      =     2131756727;

        /**
         * Several fields end in cancel, among them br_cancel, pay_cancel and
         * bottom_dialog_menu_cancel, and each has its own value: 2131756761 here against
         * 2131756683 for br_cancel. Because every value in the class is unique, similar names are
         * never interchangeable.
         */
        public static final int cancel      =     2131756761;

        public static final int character_counter_content_description      =     2131756837;

        public static final int character_counter_pattern      =     2131756838;

        /**
         * The fields named for day, hour, minute, month, second and year lie thousands of values
         * apart, because placement follows full-name order across the whole class rather than any
         * shared word. day is 2131757444, while hour is 2131758582.
         */
        public static final int day      =     2131757444;

        public static final int day_yesterday      =     2131757445;

        public static final int days_ago      =     2131757446;

        public static final int dialog_btn_i_know      =     2131757574;

        public static final int dialog_btn_i_know_v2      =     2131757575;

        /**
         * The camera pair and the phone field take 2131757601 to 2131757603. The two numbers
         * 2131757604 and 2131757605 then go unused before the storage fields begin at 2131757606.
         */
        public static final int dialog_msg_request_camera_permission_common      =     2131757601;

        public static final int dialog_msg_request_camera_permission_for_shot      =     2131757602;

        public static final int dialog_msg_request_phone_permission      =     2131757603;

        public static final int dialog_msg_request_storage_permissions      =     2131757606;

        public static final int dialog_msg_request_storage_permissions_for_download      =     2131757607;

        public static final int dialog_msg_request_storage_permissions_for_pictures      =     2131757608;

        public static final int error_selecting_file      =     2131757931;

        public static final int expand_button_title      =     2131757940;

        public static final int fab_transformation_scrim_behavior      =     2131757942;

        public static final int fab_transformation_sheet_behavior      =     2131757943;

        public static final int footer_error      =     2131758275;

        public static final int footer_loading      =     2131758276;

        public static final int footer_no_more      =     2131758277;

        public static final int hide_bottom_view_on_scroll_behavior      =     2131758520;

        public static final int hour      =     2131758582;

        public static final int hours_ago      =     2131758583;

        public static final int just      =     2131758868;

        public static final int minute      =     2131761028;

        public static final int minutes_ago      =     2131761029;

        /**
         * month and month_specific are consecutive, but months_ago skips one number to 2131761036.
         * A gap can fall even inside a group of three related names.
         */
        public static final int month      =     2131761033;

        public static final int month_specific      =     2131761034;

        public static final int months_ago      =     2131761036;

        public static final int mtrl_chip_close_icon_content_description      =     2131761063;

        /**
         * The password_toggle field and the four path_password fields hold five consecutive
         * values, 2131762008 to 2131762012. The pay_ block then starts six numbers higher, at
         * 2131762019.
         */
        public static final int password_toggle_content_description      =     2131762008;

        public static final int path_password_eye      =     2131762009;

        public static final int path_password_eye_mask_strike_through      =     2131762010;

        public static final int path_password_eye_mask_visible      =     2131762011;

        public static final int path_password_strike_through      =     2131762012;

        /**
         * The first seven pay_ fields, from pay_bb_not_enough_title to pay_bp_agreement, run
         * without a gap from 2131762019 to 2131762025.
         */
        public static final int pay_bb_not_enough_title      =     2131762019;

        public static final int pay_bb_query_fialed      =     2131762020;

        public static final int pay_bb_quick_pay_failed      =     2131762021;

        public static final int pay_bb_recharge_failed      =     2131762022;

        public static final int pay_bb_recharge_success      =     2131762023;

        public static final int pay_bcoin_suffix      =     2131762024;

        public static final int pay_bp_agreement      =     2131762025;

        /**
         * This value skips three numbers after pay_bp_agreement. More holes follow before
         * pay_custom_number, pay_go_to_alipay, pay_new_wallet_title, pay_no_data_tips and
         * pay_notice, so the pay_ block spans 2131762019 to 2131762123 without filling it.
         */
        public static final int pay_cancel      =     2131762029;

        public static final int pay_custom_number      =     2131762050;

        public static final int pay_custom_number_title      =     2131762051;

        public static final int pay_ensure      =     2131762052;

        public static final int pay_fail_and_retry      =     2131762053;

        public static final int pay_go_to_alipay      =     2131762055;

        public static final int pay_going_to_qq_wallet      =     2131762056;

        public static final int pay_going_to_wechat      =     2131762057;

        public static final int pay_handle_loading      =     2131762058;

        /**
         * Sorts directly after pay_handle_loading because it extends that name with one trailing
         * character. It takes the very next value, 2131762059.
         */
        public static final int pay_handle_loading2      =     2131762059;

        public static final int pay_init_payment_info_error      =     2131762060;

        public static final int pay_known      =     2131762061;

        public static final int pay_load_failed_with_click      =     2131762062;

        public static final int pay_loading      =     2131762063;

        public static final int pay_movie_alert_always_finish_activities      =     2131762064;

        public static final int pay_new_wallet_title      =     2131762070;

        public static final int pay_new_wallet_transaction_details_title      =     2131762071;

        public static final int pay_no_data_tips      =     2131762073;

        public static final int pay_no_qq_tip      =     2131762074;

        public static final int pay_no_wechat_tip      =     2131762075;

        public static final int pay_not_sufficient_bcoin_desc      =     2131762076;

        public static final int pay_not_sufficient_bcoin_with_payment_desc      =     2131762077;

        /**
         * From pay_notice down to pay_value_custom_title the run is unbroken: 45 fields on 45
         * consecutive values, ending at 2131762123.
         */
        public static final int pay_notice      =     2131762079;

        public static final int pay_ok      =     2131762080;

        public static final int pay_paying_after_recharge      =     2131762081;

        public static final int pay_processing_result      =     2131762082;

        public static final int pay_recharge_amount      =     2131762083;

        public static final int pay_recharge_and_payment      =     2131762084;

        public static final int pay_recharge_coupon      =     2131762085;

        public static final int pay_recharge_denomination_error_msg      =     2131762086;

        public static final int pay_recharge_fail      =     2131762087;

        public static final int pay_recharge_immediately      =     2131762088;

        public static final int pay_recharge_not_enough_msg      =     2131762089;

        public static final int pay_recharge_not_enough_tip      =     2131762090;

        public static final int pay_recharge_now      =     2131762091;

        public static final int pay_recharge_ok      =     2131762092;

        public static final int pay_recharge_pay      =     2131762093;

        public static final int pay_recharge_pay_msg      =     2131762094;

        public static final int pay_recharge_pay_title      =     2131762095;

        public static final int pay_recharge_querying      =     2131762096;

        public static final int pay_recharge_rest_bcoin      =     2131762097;

        public static final int pay_recharge_suc      =     2131762098;

        public static final int pay_recharge_suc_go_payment      =     2131762099;

        public static final int pay_recharge_success_dialog_btn_continue      =     2131762100;

        public static final int pay_recharge_success_dialog_btn_wallet      =     2131762101;

        public static final int pay_recharge_success_dialog_content      =     2131762102;

        public static final int pay_recharge_success_dialog_title      =     2131762103;

        public static final int pay_recharge_title      =     2131762104;

        public static final int pay_recharge_user_define_text      =     2131762105;

        public static final int pay_recharge_value_custom      =     2131762106;

        public static final int pay_server_error      =     2131762107;

        public static final int pay_something_wrong      =     2131762108;

        public static final int pay_stage_desc      =     2131762109;

        public static final int pay_stage_title      =     2131762110;

        public static final int pay_sure      =     2131762111;

        public static final int pay_tips_empty      =     2131762112;

        public static final int pay_tips_empty_pay_channel      =     2131762113;

        public static final int pay_tips_get_assets_recharge_param_empty      =     2131762114;

        public static final int pay_tips_get_assets_recharge_param_failed      =     2131762115;

        public static final int pay_tips_get_assets_recharge_param_reentrant      =     2131762116;

        public static final int pay_tips_loading      =     2131762117;

        public static final int pay_tipsview_retry      =     2131762118;

        public static final int pay_toast_no_alipay      =     2131762119;

        public static final int pay_toast_no_qq      =     2131762120;

        public static final int pay_toast_no_wechat      =     2131762121;

        public static final int pay_user_cancel_pay      =     2131762122;

        public static final int pay_value_custom_title      =     2131762123;

        /**
         * After the pay_ block the values leap 65 numbers, from 2131762123 to 2131762188, before
         * the remaining names resume ascending.
         */
        public static final int permission_tips_dialog_msg_request_location_common      =     2131762188;

        public static final int pinned_bottom_sheet_behavior      =     2131762277;

        /**
         * The recharge_ fields are scattered rather than packed: 2131762898 and 2131762899, then
         * 2131762903 through 2131762906, then 2131762908 and 2131762911.
         */
        public static final int recharge_bcoin_protocol_title      =     2131762898;

        public static final int recharge_bcoin_title      =     2131762899;

        public static final int recharge_custom_amount_hint      =     2131762903;

        public static final int recharge_custom_hint_default      =     2131762904;

        public static final int recharge_custom_hint_warning_max      =     2131762905;

        public static final int recharge_custom_hint_warning_min      =     2131762906;

        public static final int recharge_menu_introduce      =     2131762908;

        public static final int recharge_reminder_amount_title      =     2131762911;

        public static final int search_menu_title      =     2131763084;

        public static final int second      =     2131763127;

        public static final int seconds_ago      =     2131763128;

        public static final int setting_manual      =     2131763147;

        public static final int share_topic_bili      =     2131763179;

        public static final int sign_and_pay_failed      =     2131763187;

        /**
         * Declared as a blank final with no initializer. Java requires each such static field to
         * be definitely assigned exactly once in the static block below, so deleting that
         * assignment or adding a second one stops the class from compiling.
         */
        public static final int sohu_api_url_1;

        public static final int sohu_api_url_2;

        /**
         * Because its value is not a constant expression, neither this field nor the other
         * static-block ids can be used as a switch case label or annotation element value, unlike
         * the initialized fields around them. Callers also read it from ResourceIds at run time
         * instead of carrying a copy.
         */
        public static final int sohu_api_url_p2purl;

        public static final int sohu_api_url_segment;

        /**
         * The ten ssl_error_ fields occupy ten consecutive values, 2131763499 to 2131763508. They
         * sit just above the static-block values 2131763423 to 2131763426, which keeps the sohu_
         * fields in name order.
         */
        public static final int ssl_error_date_invalid      =     2131763499;

        public static final int ssl_error_expired      =     2131763500;

        public static final int ssl_error_hints      =     2131763501;

        public static final int ssl_error_idmismatch      =     2131763502;

        public static final int ssl_error_link      =     2131763503;

        public static final int ssl_error_notice      =     2131763504;

        public static final int ssl_error_notyetvalid      =     2131763505;

        public static final int ssl_error_title      =     2131763506;

        public static final int ssl_error_untrusted      =     2131763507;

        public static final int ssl_error_warning      =     2131763508;

        public static final int status_bar_notification_info_overflow      =     2131763519;

        public static final int summary_collapsed_preference_list      =     2131763573;

        /**
         * All 38 teenagers_ fields hold consecutive values, from 2131763621 here through
         * 2131763658 at teenagers_welcome_continue_to_use, with no number skipped.
         */
        public static final int teenagers_anti_addiction      =     2131763621;

        public static final int teenagers_anti_addiction_desc      =     2131763622;

        public static final int teenagers_close_teenagers_mode      =     2131763623;

        public static final int teenagers_close_teenagers_mode_desc      =     2131763624;

        public static final int teenagers_closed      =     2131763625;

        public static final int teenagers_confirm_password      =     2131763626;

        public static final int teenagers_curfew_mode      =     2131763627;

        public static final int teenagers_curfew_mode_desc      =     2131763628;

        public static final int teenagers_dialog_enter_teenagers_mode      =     2131763629;

        public static final int teenagers_dialog_know      =     2131763630;

        public static final int teenagers_dialog_title      =     2131763631;

        public static final int teenagers_feature_not_available      =     2131763632;

        public static final int teenagers_find_password      =     2131763633;

        public static final int teenagers_find_password_desc      =     2131763634;

        public static final int teenagers_forget      =     2131763635;

        public static final int teenagers_keep_experience      =     2131763636;

        public static final int teenagers_logout      =     2131763637;

        public static final int teenagers_logout_desc      =     2131763638;

        public static final int teenagers_mode_tip      =     2131763639;

        public static final int teenagers_modify_password      =     2131763640;

        public static final int teenagers_modify_password_desc      =     2131763641;

        public static final int teenagers_new_password      =     2131763642;

        public static final int teenagers_new_password_confirm      =     2131763643;

        public static final int teenagers_open_success      =     2131763644;

        public static final int teenagers_open_teenagers_mode      =     2131763645;

        public static final int teenagers_operate_next_step      =     2131763646;

        public static final int teenagers_operate_verify      =     2131763647;

        public static final int teenagers_password_different      =     2131763648;

        public static final int teenagers_password_error      =     2131763649;

        public static final int teenagers_password_modify_success      =     2131763650;

        public static final int teenagers_pwd_holder      =     2131763651;

        public static final int teenagers_set_password      =     2131763652;

        public static final int teenagers_set_password_desc      =     2131763653;

        public static final int teenagers_state_off_content      =     2131763654;

        public static final int teenagers_state_off_title      =     2131763655;

        public static final int teenagers_state_on_content      =     2131763656;

        public static final int teenagers_state_on_title      =     2131763657;

        public static final int teenagers_welcome_continue_to_use      =     2131763658;

        public static final int tips_load_error      =     2131763897;

        public static final int tips_no_data      =     2131763903;

        /**
         * Another blank final, given 2131764121 in the static block. That lands between
         * tips_no_data at 2131763903 and v7_preference_off at 2131764605, just where its name
         * falls.
         */
        public static final int type_tag_value;

        public static final int v7_preference_off      =     2131764605;

        public static final int v7_preference_on      =     2131764606;

        public static final int video_download_cancel_all      =     2131764704;

        /**
         * The five quality fields, hd through super, take the consecutive values 2131764728 to
         * 2131764732. The cancel field before them and the two storage fields after them each sit
         * one or more numbers apart.
         */
        public static final int video_download_quality_hd_text      =     2131764728;

        public static final int video_download_quality_high_text      =     2131764729;

        public static final int video_download_quality_low_text      =     2131764730;

        public static final int video_download_quality_medium_text      =     2131764731;

        public static final int video_download_quality_super_text      =     2131764732;

        public static final int video_download_storage_left      =     2131764734;

        public static final int video_download_storage_unusable      =     2131764735;

        /**
         * year, year_specific and years_ago step by two, 2131765058, 2131765060 and 2131765062,
         * leaving the odd numbers between them unused.
         */
        public static final int year      =     2131765058;

        public static final int year_specific      =     2131765060;

        /**
         * This is the last declared field and holds the largest value in the class.
         */
        public static final int years_ago      =     2131765062;

        // assigned at class init, so these are not compile-time constants
        static {
            // Runs once, when ResourceIds is first initialized, for instance on the first read of
            // one of these five fields. Reading one of the inlined constant fields alone does not
            // start it, because that number is already compiled into the reader.
            sohu_api_url_1 = 2131763423;
            sohu_api_url_2 = 2131763424;
            sohu_api_url_p2purl = 2131763425;
            sohu_api_url_segment = 2131763426;
            // Assigned last although its field is declared well after the sohu_ fields. The order
            // of assignments inside this block does not matter, since each value is a literal that
            // depends on no other field.
            type_tag_value = 2131764121;
        }
    }
}
