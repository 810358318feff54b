/*
 * Holds named int values in a single nested holder, Drawable2, so that other code reads each value
 * by name instead of writing the raw number. Most fields get their value in the declaration, which
 * makes them constant variables that the Java compiler copies straight into any class reading
 * them. The twenty ic_lv fields are blank finals filled in by the static initializer at the end of
 * Drawable2, so reads of those go through the field at run time and cause Drawable2 to be
 * initialized first. No methods exist and nothing changes a value after initialization. Across the
 * whole holder, sorting the names as plain strings gives the same order as sorting their values,
 * which rise strictly with no value used twice.
 */
package app.player;

/**
 * The outer class is final and declares no fields or methods of its own; it only scopes Drawable2,
 * so callers write AppResources16.Drawable2 followed by a field name.
 */
public final class AppResources16 {

    /**
     * Being a static nested class, Drawable2 needs no AppResources16 instance for its fields to be
     * read. Loading AppResources16 does not initialize Drawable2. Reading one of the constant
     * fields does not initialize it either, because the compiler has already replaced that read
     * with the literal. The first read of an ic_lv field does initialize it, and that runs the
     * static block at the bottom.
     */
    public static final class Drawable2 {

        /**
         * A field initialized with a literal, as here, is a constant variable: a caller compiled
         * against this class keeps 2131230836 itself, not a reference to the field. Editing a
         * value here therefore changes nothing in that caller until it is recompiled. Such
         * constants may also serve as switch case labels and annotation element values, which the
         * ic_lv fields cannot.
         */
        public static final int anim_search_loading = 2131230836;
        /**
         * This value and the one above differ by one because their names sort next to each other.
         * The next field jumps to 2131231248, so the values are not dense. One field can be
         * reached from another by adding an offset only inside a run of consecutive values, never
         * across the whole class.
         */
        public static final int animationlist_progress_indeterminate_horizontal = 2131230837;
        /**
         * These three hold 2131231248 to 2131231250. The field with no suffix comes first because
         * it is a prefix of the other two names, and a prefix always sorts ahead of its longer
         * forms.
         */
        public static final int bili_default_image_tv = 2131231248;
        public static final int bili_default_image_tv_12_16 = 2131231249;
        public static final int bili_default_image_tv_16_10 = 2131231250;
        public static final int ic_ab_back_mtrl_am_alpha = 2131232013;
        public static final int ic_add_gray = 2131232035;
        public static final int ic_addpic = 2131232036;
        public static final int ic_arrow_back_black = 2131232050;
        public static final int ic_arrow_right_gray = 2131232060;
        public static final int ic_attention_limit = 2131232067;
        /**
         * The size suffixes follow string order, not numeric order. _10, _16, _18 and _22 come
         * before _8 because the character 1 or 2 sorts ahead of 8. So size_10 is 2131232070 and
         * size_8 is 2131232074, the largest of the five. Code that picks one of these by a numeric
         * size needs an explicit mapping, since a larger size does not mean a larger value.
         */
        public static final int ic_authentication_organization_size_10 = 2131232070;
        public static final int ic_authentication_organization_size_16 = 2131232071;
        public static final int ic_authentication_organization_size_18 = 2131232072;
        public static final int ic_authentication_organization_size_22 = 2131232073;
        public static final int ic_authentication_organization_size_8 = 2131232074;
        /**
         * The personal group continues straight on from the organization group, and uses the same
         * suffix order. Together the two groups make ten consecutive values from 2131232070 to
         * 2131232079; for example, personal size_16 is 2131232076.
         */
        public static final int ic_authentication_personal_size_10 = 2131232075;
        public static final int ic_authentication_personal_size_16 = 2131232076;
        public static final int ic_authentication_personal_size_18 = 2131232077;
        public static final int ic_authentication_personal_size_22 = 2131232078;
        public static final int ic_authentication_personal_size_8 = 2131232079;
        public static final int ic_badge_download_failed = 2131232096;
        public static final int ic_badge_vip = 2131232100;
        public static final int ic_bangumi_index_sort_down = 2131232110;
        public static final int ic_bangumi_index_sort_up = 2131232111;
        public static final int ic_bg_br_container_shadow = 2131232137;
        public static final int ic_bili_camera_white = 2131232140;
        /**
         * The thirteen ic_br_ fields form one gap-free run from 2131232158 for ic_br_app_back to
         * 2131232170 for ic_br_video_recommend_dot. Inserting a name into the middle of this run
         * without shifting the values after it would break the string-to-value ordering the class
         * keeps.
         */
        public static final int ic_br_app_back = 2131232158;
        public static final int ic_br_arrow_down = 2131232159;
        public static final int ic_br_arrow_right = 2131232160;
        public static final int ic_br_arrow_up = 2131232161;
        public static final int ic_br_checkbox_off = 2131232162;
        public static final int ic_br_checked = 2131232163;
        public static final int ic_br_clip_back_white = 2131232164;
        public static final int ic_br_common_bigvideoplay = 2131232165;
        public static final int ic_br_quit_close = 2131232166;
        public static final int ic_br_right_arrow_bold = 2131232167;
        public static final int ic_br_sticker_add_disable = 2131232168;
        public static final int ic_br_text_emoticon = 2131232169;
        public static final int ic_br_video_recommend_dot = 2131232170;
        public static final int ic_bubble_pink = 2131232209;
        public static final int ic_camera_pink = 2131232214;
        public static final int ic_card_bg_corner_medium = 2131232227;
        public static final int ic_card_bg_corner_small = 2131232229;
        public static final int ic_card_border = 2131232230;
        public static final int ic_check_grey_24dp = 2131232260;
        public static final int ic_check_pink_24dp = 2131232261;
        public static final int ic_circle_white = 2131232269;
        /**
         * ic_close is 2131232281 and ic_close_black is 2131232282, the base name again sorting
         * before its suffixed forms. No field here holds 2131232283, so ic_close_black_small comes
         * next at 2131232284.
         */
        public static final int ic_close = 2131232281;
        public static final int ic_close_black = 2131232282;
        public static final int ic_close_black_small = 2131232284;
        public static final int ic_close_gray = 2131232285;
        public static final int ic_close_light_gray = 2131232287;
        public static final int ic_close_solid_white = 2131232288;
        public static final int ic_close_tags = 2131232289;
        public static final int ic_coin = 2131232292;
        public static final int ic_collect = 2131232295;
        public static final int ic_column_detail_menu_dynamic = 2131232304;
        public static final int ic_column_manager_comm = 2131232311;
        public static final int ic_comment_gray = 2131232338;
        public static final int ic_comment_gray_fill = 2131232339;
        public static final int ic_comment_input_send = 2131232340;
        /**
         * The three selected styles take 2131232348 to 2131232350 and the three unselected styles
         * take 2131232351 to 2131232353. Each style's unselected value is its selected value plus
         * three, but only because each state has exactly three styles; a fourth style would change
         * that difference.
         */
        public static final int ic_compoundbutton_selected_style1 = 2131232348;
        public static final int ic_compoundbutton_selected_style2 = 2131232349;
        public static final int ic_compoundbutton_selected_style3 = 2131232350;
        public static final int ic_compoundbutton_unselected_style1 = 2131232351;
        public static final int ic_compoundbutton_unselected_style2 = 2131232352;
        public static final int ic_compoundbutton_unselected_style3 = 2131232353;
        /**
         * This group has gaps: nothing here holds 2131232363, 2131232366 or 2131232367.
         * ic_danmaku_send and its _normal and _pressed forms are the consecutive values 2131232368
         * to 2131232370, with the bare name first.
         */
        public static final int ic_danmaku_clear = 2131232361;
        public static final int ic_danmaku_closed = 2131232362;
        public static final int ic_danmaku_forbidden = 2131232364;
        public static final int ic_danmaku_opened = 2131232365;
        public static final int ic_danmaku_send = 2131232368;
        public static final int ic_danmaku_send_normal = 2131232369;
        public static final int ic_danmaku_send_pressed = 2131232370;
        public static final int ic_danmu_white = 2131232377;
        public static final int ic_default_avatar = 2131232378;
        public static final int ic_delete_white_24dp = 2131232384;
        /**
         * The download state fields are scattered: completed 2131232388, error 2131232391,
         * in_progress 2131232392 and stop 2131232395. Code that maps a download state to one of
         * them has to name each field, not index from a base value.
         */
        public static final int ic_download_completed = 2131232388;
        public static final int ic_download_dark = 2131232389;
        public static final int ic_download_error = 2131232391;
        public static final int ic_download_in_progress = 2131232392;
        public static final int ic_download_stop = 2131232395;
        public static final int ic_download_white_style1 = 2131232397;
        public static final int ic_drop_down_menu_arrow = 2131232400;
        public static final int ic_edittext_bg_unfocused = 2131232473;
        public static final int ic_edittext_clear = 2131232474;
        public static final int ic_emoji = 2131232476;
        public static final int ic_empty_star = 2131232487;
        public static final int ic_error = 2131232494;
        public static final int ic_expand = 2131232495;
        public static final int ic_fab_play = 2131232497;
        public static final int ic_filled_star = 2131232500;
        public static final int ic_filter_gray_light = 2131232502;
        public static final int ic_gallery = 2131232556;
        public static final int ic_header_ding = 2131232574;
        public static final int ic_header_hot = 2131232575;
        public static final int ic_header_indicator_rank = 2131232576;
        public static final int ic_headset_gray = 2131232577;
        public static final int ic_hint_search = 2131232579;
        public static final int ic_info_comments = 2131232626;
        public static final int ic_info_danmakus = 2131232627;
        public static final int ic_info_favorite = 2131232628;
        public static final int ic_info_like = 2131232629;
        public static final int ic_info_up = 2131232632;
        public static final int ic_info_views = 2131232633;
        public static final int ic_info_watching = 2131232634;
        /**
         * The three frame fields keep the name laoding exactly as written. Their values,
         * 2131232645 to 2131232647, follow frame order because the zero-padded suffixes 01, 02 and
         * 03 sort the same as strings and as numbers.
         */
        public static final int ic_laoding_anim_01 = 2131232645;
        public static final int ic_laoding_anim_02 = 2131232646;
        public static final int ic_laoding_anim_03 = 2131232647;
        public static final int ic_light_gray_arrow_right = 2131232667;
        /**
         * Here the suffixes 12, 18 and 22 all have two digits, so string order and numeric order
         * agree and the values rise with the size: 2131232671, 2131232672, 2131232673.
         */
        public static final int ic_little_vip_12 = 2131232671;
        public static final int ic_little_vip_18 = 2131232672;
        public static final int ic_little_vip_22 = 2131232673;
        /**
         * These twenty fields are declared with no initializer. Java requires each blank static
         * final to be assigned exactly once before Drawable2's static initialization ends, so the
         * block below must assign every one of them; dropping or repeating an assignment stops the
         * class from compiling. Because they are not constant variables, each read compiles to a
         * field access, and none of them can be used as a switch case label.
         */
        public static final int ic_lv0;
        public static final int ic_lv0_large;
        public static final int ic_lv1;
        public static final int ic_lv1_large;
        public static final int ic_lv2;
        public static final int ic_lv2_large;
        public static final int ic_lv3;
        public static final int ic_lv3_large;
        public static final int ic_lv4;
        public static final int ic_lv4_large;
        public static final int ic_lv5;
        public static final int ic_lv5_large;
        public static final int ic_lv6;
        public static final int ic_lv6_large;
        public static final int ic_lv7;
        public static final int ic_lv7_large;
        public static final int ic_lv8;
        public static final int ic_lv8_large;
        public static final int ic_lv9;
        public static final int ic_lv9_large;
        /**
         * ic_menu_arrow is 2131232991, just above ic_lv9_large's 2131232986. So the ascending
         * order also holds across the level fields, even though their values are written further
         * down in the source.
         */
        public static final int ic_menu_arrow = 2131232991;
        public static final int ic_menu_delete = 2131232992;
        public static final int ic_more = 2131233003;
        public static final int ic_more_gray = 2131233006;
        public static final int ic_more_gray_v2 = 2131233007;
        public static final int ic_movie_pay_area_limit = 2131233011;
        public static final int ic_movie_pay_order_error = 2131233012;
        public static final int ic_navigation_drawer = 2131233023;
        public static final int ic_notice_brown = 2131233035;
        public static final int ic_notify_msg = 2131233053;
        public static final int ic_order_select = 2131233066;
        public static final int ic_overflow = 2131233068;
        public static final int ic_packup = 2131233070;
        public static final int ic_portrait = 2131233238;
        public static final int ic_pr_notice = 2131233240;
        public static final int ic_promo_index_more_v2 = 2131233249;
        public static final int ic_promo_index_small_window = 2131233254;
        public static final int ic_promo_index_watch_later = 2131233255;
        public static final int ic_recommend = 2131233299;
        public static final int ic_review_play = 2131233325;
        public static final int ic_scan = 2131233332;
        public static final int ic_search_action = 2131233338;
        public static final int ic_search_close = 2131233340;
        public static final int ic_search_history = 2131233341;
        public static final int ic_search_query = 2131233349;
        public static final int ic_send_grey = 2131233356;
        public static final int ic_settings_black_24dp = 2131233359;
        public static final int ic_share = 2131233364;
        public static final int ic_shrink = 2131233378;
        public static final int ic_sleep_mode_small_window = 2131233383;
        public static final int ic_small_window_close = 2131233386;
        public static final int ic_small_window_expand = 2131233387;
        public static final int ic_spread = 2131233396;
        public static final int ic_super_menu_download = 2131233407;
        public static final int ic_super_menu_download_disabled = 2131233408;
        public static final int ic_super_menu_info = 2131233414;
        public static final int ic_super_menu_scan_qrcode = 2131233418;
        public static final int ic_tick_small = 2131233446;
        public static final int ic_tick_white_style1 = 2131233447;
        public static final int ic_tick_white_style2 = 2131233448;
        public static final int ic_toolbar_menu_search = 2131233460;
        /**
         * From ic_vector_action_menu_default at 2131233629 to ic_vector_add_follow at 2131233663,
         * the thirty-five fields take every value in that range without a gap. They cover the
         * menu, action sheet, activity view and add-follow names.
         */
        public static final int ic_vector_action_menu_default = 2131233629;
        public static final int ic_vector_action_menu_search = 2131233630;
        public static final int ic_vector_action_sheets_about = 2131233631;
        public static final int ic_vector_action_sheets_blacklist = 2131233632;
        public static final int ic_vector_action_sheets_complaints = 2131233633;
        public static final int ic_vector_action_sheets_delete = 2131233634;
        public static final int ic_vector_action_sheets_edit = 2131233635;
        public static final int ic_vector_action_sheets_feedback = 2131233636;
        public static final int ic_vector_action_sheets_font = 2131233637;
        public static final int ic_vector_action_sheets_mini_play = 2131233638;
        public static final int ic_vector_action_sheets_night_theme = 2131233639;
        public static final int ic_vector_action_sheets_remove = 2131233640;
        public static final int ic_vector_action_sheets_share = 2131233641;
        public static final int ic_vector_action_sheets_share_to_contact = 2131233642;
        public static final int ic_vector_action_sheets_unlike = 2131233643;
        public static final int ic_vector_action_sheets_unsubsribe = 2131233644;
        public static final int ic_vector_action_sheets_vedio_manage = 2131233645;
        public static final int ic_vector_action_sheets_watch_later = 2131233646;
        public static final int ic_vector_activity_views_about_reviews = 2131233647;
        public static final int ic_vector_activity_views_chase_normal = 2131233648;
        public static final int ic_vector_activity_views_chase_selected = 2131233649;
        public static final int ic_vector_activity_views_collection = 2131233650;
        public static final int ic_vector_activity_views_complaints = 2131233651;
        public static final int ic_vector_activity_views_feedback = 2131233652;
        public static final int ic_vector_activity_views_follow = 2131233653;
        public static final int ic_vector_activity_views_mini_play = 2131233654;
        /**
         * mini_play is 2131233654 and miniplay is 2131233655. The underscore sorts before the
         * letter p, so both names exist side by side as separate fields with separate values.
         */
        public static final int ic_vector_activity_views_miniplay = 2131233655;
        public static final int ic_vector_activity_views_open_with_browser = 2131233656;
        public static final int ic_vector_activity_views_publish = 2131233657;
        public static final int ic_vector_activity_views_set_to_ringtones = 2131233658;
        public static final int ic_vector_activity_views_setting = 2131233659;
        public static final int ic_vector_activity_views_timed_shut_down = 2131233660;
        public static final int ic_vector_activity_views_unlike = 2131233661;
        public static final int ic_vector_activity_views_watch_later = 2131233662;
        public static final int ic_vector_add_follow = 2131233663;
        /**
         * The three comment area fields are 2131233665 to 2131233667. Nothing here holds
         * 2131233664, which sits between them and ic_vector_add_follow.
         */
        public static final int ic_vector_comment_area_comment = 2131233665;
        public static final int ic_vector_comment_area_dislike = 2131233666;
        public static final int ic_vector_comment_area_like = 2131233667;
        /**
         * From ic_vector_general_add at 2131233671 to ic_vector_gift at 2131233699, the
         * twenty-nine fields form one unbroken run, and the info fields below continue it without
         * a gap.
         */
        public static final int ic_vector_general_add = 2131233671;
        public static final int ic_vector_general_back_big = 2131233672;
        public static final int ic_vector_general_check_default = 2131233673;
        public static final int ic_vector_general_check_selected = 2131233674;
        public static final int ic_vector_general_close = 2131233675;
        public static final int ic_vector_general_close_fill = 2131233676;
        public static final int ic_vector_general_delete = 2131233677;
        public static final int ic_vector_general_drawer = 2131233678;
        public static final int ic_vector_general_enter_big = 2131233679;
        public static final int ic_vector_general_enter_small = 2131233680;
        public static final int ic_vector_general_invalid = 2131233681;
        public static final int ic_vector_general_more = 2131233682;
        public static final int ic_vector_general_photo_album = 2131233683;
        public static final int ic_vector_general_popular = 2131233684;
        public static final int ic_vector_general_publish = 2131233685;
        public static final int ic_vector_general_pulldown_big = 2131233686;
        public static final int ic_vector_general_pulldown_small = 2131233687;
        public static final int ic_vector_general_pullup_big = 2131233688;
        public static final int ic_vector_general_pullup_small = 2131233689;
        public static final int ic_vector_general_radio_selected = 2131233690;
        public static final int ic_vector_general_refresh = 2131233691;
        public static final int ic_vector_general_search = 2131233692;
        public static final int ic_vector_general_shot = 2131233693;
        public static final int ic_vector_general_sorting = 2131233694;
        public static final int ic_vector_general_special_check_default = 2131233695;
        public static final int ic_vector_general_special_check_selected = 2131233696;
        public static final int ic_vector_general_submit_big = 2131233697;
        public static final int ic_vector_general_turn = 2131233698;
        public static final int ic_vector_gift = 2131233699;
        /**
         * The twelve info fields run from 2131233700 to 2131233711 in name order; for example,
         * ic_vector_info_up is 2131233709.
         */
        public static final int ic_vector_info_agency = 2131233700;
        public static final int ic_vector_info_barrage_number = 2131233701;
        public static final int ic_vector_info_chase_number = 2131233702;
        public static final int ic_vector_info_collection_number = 2131233703;
        public static final int ic_vector_info_comment_number = 2131233704;
        public static final int ic_vector_info_listen_number = 2131233705;
        public static final int ic_vector_info_personal = 2131233706;
        public static final int ic_vector_info_play_number = 2131233707;
        public static final int ic_vector_info_prohibit = 2131233708;
        public static final int ic_vector_info_up = 2131233709;
        public static final int ic_vector_info_vip = 2131233710;
        public static final int ic_vector_info_watch_number = 2131233711;
        /**
         * From ic_vector_menu_offline at 2131233715 to ic_vector_notice_bar_warning at 2131233732
         * there are eighteen consecutive values, and 2131233712 to 2131233714 are held by no field
         * here.
         */
        public static final int ic_vector_menu_offline = 2131233715;
        public static final int ic_vector_mweb_close = 2131233716;
        public static final int ic_vector_nav_bar_back = 2131233717;
        public static final int ic_vector_nav_bar_cache = 2131233718;
        public static final int ic_vector_nav_bar_close = 2131233719;
        public static final int ic_vector_nav_bar_filter = 2131233720;
        public static final int ic_vector_nav_bar_game_center = 2131233721;
        public static final int ic_vector_nav_bar_more = 2131233722;
        public static final int ic_vector_nav_bar_news = 2131233723;
        public static final int ic_vector_nav_bar_publish = 2131233724;
        public static final int ic_vector_nav_bar_scanning = 2131233725;
        public static final int ic_vector_nav_bar_search = 2131233726;
        public static final int ic_vector_nav_bar_setting = 2131233727;
        public static final int ic_vector_nav_bar_share = 2131233728;
        public static final int ic_vector_nav_bar_theme = 2131233729;
        public static final int ic_vector_notice_bar_announcement = 2131233730;
        public static final int ic_vector_notice_bar_information = 2131233731;
        public static final int ic_vector_notice_bar_warning = 2131233732;
        /**
         * The search and select control fields form another run of eleven, from 2131233737 to
         * 2131233747.
         */
        public static final int ic_vector_search_activity_center = 2131233737;
        public static final int ic_vector_search_black_room = 2131233738;
        public static final int ic_vector_search_game_center = 2131233739;
        public static final int ic_vector_search_history = 2131233740;
        public static final int ic_vector_search_original_ranking = 2131233741;
        public static final int ic_vector_search_overall_ranking = 2131233742;
        public static final int ic_vector_search_popular = 2131233743;
        public static final int ic_vector_search_tips = 2131233744;
        public static final int ic_vector_search_topic_center = 2131233745;
        public static final int ic_vector_select_control_check_default = 2131233746;
        public static final int ic_vector_select_control_check_selected = 2131233747;
        /**
         * Each tab bar item has a default and a selected field next to each other. The default one
         * is always one lower, because default sorts before selected: home is 2131233749 and
         * 2131233750, me is 2131233751 and 2131233752. The video detail fields that follow carry
         * the run on to 2131233763.
         */
        public static final int ic_vector_tab_bar_home_default = 2131233749;
        public static final int ic_vector_tab_bar_home_selected = 2131233750;
        public static final int ic_vector_tab_bar_me_default = 2131233751;
        public static final int ic_vector_tab_bar_me_selected = 2131233752;
        public static final int ic_vector_tab_bar_moments_default = 2131233753;
        public static final int ic_vector_tab_bar_moments_selected = 2131233754;
        public static final int ic_vector_tab_bar_partition_default = 2131233755;
        public static final int ic_vector_tab_bar_partition_selected = 2131233756;
        public static final int ic_vector_tab_bar_shopping_default = 2131233757;
        public static final int ic_vector_tab_bar_shopping_selected = 2131233758;
        public static final int ic_vector_video_details_coin = 2131233759;
        public static final int ic_vector_video_details_collection = 2131233760;
        public static final int ic_vector_video_details_download = 2131233761;
        public static final int ic_vector_video_details_recommend = 2131233762;
        public static final int ic_vector_video_details_share = 2131233763;
        public static final int ic_video_play = 2131233781;
        public static final int ic_vip_tip = 2131233805;
        public static final int ic_warnning_gray = 2131233823;
        public static final int ic_webview_share = 2131233830;
        /**
         * Every img_ field comes after every ic_ field. Comparing the second characters, c sorts
         * before m, so the first img_ value, 2131233898, is larger than the last ic_ value,
         * 2131233830.
         */
        public static final int img_album_checked_anchor = 2131233898;
        public static final int img_album_checked_false = 2131233899;
        public static final int img_bg_menu_mask_common = 2131233900;
        public static final int img_column_no_data_space = 2131233909;
        public static final int img_holder_doubt = 2131233913;
        /**
         * The empty and error placeholder styles take six consecutive values, 2131233914 to
         * 2131233919. Style n of empty is 2131233913 plus n, so style 2 is 2131233915, and the
         * matching error style is three higher.
         */
        public static final int img_holder_empty_style1 = 2131233914;
        public static final int img_holder_empty_style2 = 2131233915;
        public static final int img_holder_empty_style3 = 2131233916;
        public static final int img_holder_error_style1 = 2131233917;
        public static final int img_holder_error_style2 = 2131233918;
        public static final int img_holder_error_style3 = 2131233919;
        public static final int img_holder_forbid_style1 = 2131233920;
        public static final int img_holder_load_failed = 2131233921;
        public static final int img_holder_loading_style1 = 2131233922;
        public static final int img_holder_pay_success = 2131233923;
        public static final int img_holder_search_failed = 2131233924;
        public static final int img_painting_album_arrow = 2131233929;
        public static final int img_painting_compoundbutton_selected_style1 = 2131233930;
        public static final int img_painting_default_image_tv = 2131233931;
        public static final int img_painting_media_cancel = 2131233932;
        public static final int img_painting_publish_camra = 2131233933;
        public static final int img_painting_publish_emoji = 2131233934;
        public static final int img_painting_upload = 2131233935;
        public static final int img_right_arrow_bold = 2131233938;
        public static final int img_search_empty_tip = 2131233939;
        public static final int img_tip_gprs_upload = 2131233942;
        public static final int img_tips_error_banner_2233 = 2131233943;
        public static final int img_tips_error_banner_tv = 2131233944;
        public static final int img_tips_error_not_foud = 2131233948;
        public static final int img_tips_error_not_loin = 2131233949;
        public static final int layerlist_progress_horizontal = 2131233977;
        public static final int layerlist_rectangle_bottom_solid_gray = 2131233981;
        public static final int music_bg_album_small = 2131234589;
        public static final int music_default_cover = 2131234636;
        public static final int music_icon_headset = 2131234730;
        public static final int progress_bg = 2131234978;
        public static final int progress_primary = 2131234980;
        public static final int progress_secondary = 2131234981;
        /**
         * The eight indeterminate frames are consecutive, so frame i is 2131234984 plus i; frame 4
         * gives 2131234988, as declared. This works only while the frame number stays one digit,
         * because a frame10 would sort between frame1 and frame2.
         */
        public static final int progressbar_indeterminate1 = 2131234985;
        public static final int progressbar_indeterminate2 = 2131234986;
        public static final int progressbar_indeterminate3 = 2131234987;
        public static final int progressbar_indeterminate4 = 2131234988;
        public static final int progressbar_indeterminate5 = 2131234989;
        public static final int progressbar_indeterminate6 = 2131234990;
        public static final int progressbar_indeterminate7 = 2131234991;
        public static final int progressbar_indeterminate8 = 2131234992;
        /**
         * Like the frames above, search_loading_0 and search_loading_1 are consecutive, at
         * 2131235008 and 2131235009.
         */
        public static final int search_loading_0 = 2131235008;
        public static final int search_loading_1 = 2131235009;
        public static final int selector_button_alterdialog_text_pink = 2131235042;
        public static final int selector_button_gray_stroke_bg = 2131235049;
        public static final int selector_button_preference = 2131235053;
        public static final int selector_button_solid_gray = 2131235059;
        public static final int selector_button_solid_pink_disable_gray = 2131235063;
        public static final int selector_button_solid_pink_disable_gray_20 = 2131235064;
        public static final int selector_button_solid_pink_disable_gray_lighter = 2131235066;
        public static final int selector_button_solid_white_stroke_gray = 2131235071;
        public static final int selector_button_stroke_pink = 2131235075;
        public static final int selector_checkbox = 2131235078;
        public static final int selector_quality_stroke_pink = 2131235137;
        public static final int selector_radiobutton_preference_tint = 2131235141;
        public static final int selector_tab_solid_pink_trans = 2131235150;
        /**
         * The field ending in pink2 is 2131235152 and the one ending in pink_secondary is
         * 2131235153, because the character 2 sorts before the underscore.
         */
        public static final int selector_tab_text_pink = 2131235151;
        public static final int selector_tab_text_pink2 = 2131235152;
        public static final int selector_tab_text_pink_secondary = 2131235153;
        public static final int selector_tab_text_white = 2131235154;
        public static final int selector_tag_oval_pink = 2131235158;
        public static final int selector_text_black_pressed_pink = 2131235161;
        public static final int selector_text_gray_selected_pink = 2131235162;
        public static final int selector_text_gray_selected_white = 2131235163;
        public static final int selector_textview_gray_round = 2131235164;
        public static final int selector_tint_checkbox = 2131235167;
        public static final int shadow_top_dig = 2131235187;
        /**
         * The two circle sizes are consecutive, 2131235228 and 2131235229. Both suffixes have two
         * digits, so the smaller size has the smaller value.
         */
        public static final int shape_circle_white_size_10 = 2131235228;
        public static final int shape_circle_white_size_20 = 2131235229;
        public static final int shape_gradient_black = 2131235246;
        public static final int shape_gradient_shadow_drak_light = 2131235252;
        public static final int shape_line_thinnest_dash_gray = 2131235268;
        public static final int shape_popup_background_material = 2131235306;
        public static final int shape_rect_black30_cornor_bottom = 2131235322;
        public static final int shape_rect_black40_cornor_bottomright_topleft_6 = 2131235323;
        public static final int shape_rect_black_storke_white_4 = 2131235325;
        public static final int shape_rect_corner_medium_white = 2131235327;
        public static final int shape_rect_grad_black_alpha_0_to_40 = 2131235329;
        /**
         * The four gradient fields run from 2131235336 to 2131235339. Those with 270 come before
         * those with 90 because string order compares the first digits, 2 against 9, rather than
         * the numbers.
         */
        public static final int shape_rect_gradient_270_black60_black25_trans = 2131235336;
        public static final int shape_rect_gradient_270_trans_black70 = 2131235337;
        public static final int shape_rect_gradient_90_black80_trans = 2131235338;
        public static final int shape_rect_gradient_90_trans_black70 = 2131235339;
        public static final int shape_rect_gray_light = 2131235344;
        public static final int shape_rect_gray_with_stroke = 2131235345;
        public static final int shape_rect_pink80 = 2131235349;
        public static final int shape_rect_white_stroke_gray_light = 2131235364;
        public static final int shape_roundrect_black_light_2 = 2131235433;
        public static final int shape_roundrect_black_trans = 2131235434;
        public static final int shape_roundrect_blue = 2131235435;
        public static final int shape_roundrect_corner_medium_black50 = 2131235451;
        public static final int shape_roundrect_gold = 2131235460;
        public static final int shape_roundrect_gradient_90_black40_trans = 2131235461;
        public static final int shape_roundrect_green = 2131235470;
        public static final int shape_roundrect_light_gray = 2131235478;
        public static final int shape_roundrect_pink = 2131235487;
        public static final int shape_roundrect_pink_stroke_pink = 2131235497;
        public static final int shape_roundrect_trans_stroke_gray = 2131235551;
        public static final int shape_roundrect_trans_stroke_pink = 2131235553;
        public static final int shape_roundrect_trans_stroke_secondary_slim = 2131235557;
        public static final int shape_roundrect_trans_stroke_white = 2131235558;
        /**
         * shape_roundrect_white is 2131235570 and shape_roundrect_wihte50 is 2131235583. The name
         * wihte50 is kept as written; it sorts after white because h comes before i at the fourth
         * letter.
         */
        public static final int shape_roundrect_white = 2131235570;
        public static final int shape_roundrect_wihte50 = 2131235583;
        public static final int shape_roundrect_yellow_dark = 2131235584;
        /**
         * tag_center_refresh_icon has the largest value in the class, 2131235929, and it is also
         * the last name in string order.
         */
        public static final int tag_center_refresh_icon = 2131235929;

        // The level icons are assigned at class initialization, not as compile-time constants.
        static {
            // The level values are twenty consecutive numbers from 2131232967 to 2131232986. For
            // level n, the plain field is 2131232967 plus 2n and the large field is one more:
            // level 3 gives 2131232973 and 2131232974. These are read at run time, so a change
            // made here reaches callers without recompiling them. That is unlike the inlined
            // constants above.
            ic_lv0 = 2131232967;
            ic_lv0_large = 2131232968;
            ic_lv1 = 2131232969;
            ic_lv1_large = 2131232970;
            ic_lv2 = 2131232971;
            ic_lv2_large = 2131232972;
            ic_lv3 = 2131232973;
            ic_lv3_large = 2131232974;
            ic_lv4 = 2131232975;
            ic_lv4_large = 2131232976;
            ic_lv5 = 2131232977;
            ic_lv5_large = 2131232978;
            ic_lv6 = 2131232979;
            ic_lv6_large = 2131232980;
            ic_lv7 = 2131232981;
            ic_lv7_large = 2131232982;
            ic_lv8 = 2131232983;
            ic_lv8_large = 2131232984;
            ic_lv9 = 2131232985;
            ic_lv9_large = 2131232986;
        }
    }
}
