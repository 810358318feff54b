/*
 * Holds integer identifiers for string resources as static final fields of the nested
 * StringResources class. Most fields have constant initializers, and six are blank finals filled
 * in by a static block, which changes how other classes read them.
 */
package app.player;

public final class ResourceIds {
    /**
     * Nested holder; ResourceIds itself has no other members.
     */
    public static final class StringResources {
        /**
         * Fields with an initializer are compile-time constants, so javac copies their values into
         * every class that reads them. A changed value here has no effect on those classes until
         * they are recompiled as well.
         */
        public static final int abc_action_bar_home_description = 2131755338;
        public static final int abc_action_bar_up_description = 2131755339;
        public static final int abc_action_menu_overflow_description = 2131755340;
        public static final int abc_action_mode_done = 2131755341;
        public static final int abc_activity_chooser_view_see_all = 2131755342;
        public static final int abc_activitychooserview_choose_application = 2131755343;
        public static final int abc_capital_off = 2131755344;
        public static final int abc_capital_on = 2131755345;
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
         * Values rise in declaration order through the whole class, which is also the alphabetical
         * order of the names, and the abc_ entries above run consecutively.
         */
        public static final int app_name = 2131755494;
        public static final int appbar_scrolling_view_behavior = 2131755502;
        /**
         * Declared without a value and assigned in the static block, so these are not constant
         * expressions. Callers read them at run time once this class has initialized, and they
         * cannot serve as switch case labels or annotation values.
         */
        public static final int biligame_card_book;
        public static final int biligame_card_booked;
        public static final int biligame_card_download;
        public static final int biligame_card_enter;
        public static final int biligame_card_play;
        public static final int biligame_card_update;
        public static final int bottom_sheet_behavior = 2131756658;
        public static final int character_counter_content_description = 2131756837;
        public static final int character_counter_pattern = 2131756838;
        public static final int fab_transformation_scrim_behavior = 2131757942;
        public static final int fab_transformation_sheet_behavior = 2131757943;
        public static final int hide_bottom_view_on_scroll_behavior = 2131758520;
        public static final int mtrl_chip_close_icon_content_description = 2131761063;
        public static final int password_toggle_content_description = 2131762008;
        public static final int path_password_eye = 2131762009;
        public static final int path_password_eye_mask_strike_through = 2131762010;
        public static final int path_password_eye_mask_visible = 2131762011;
        public static final int path_password_strike_through = 2131762012;
        public static final int search_menu_title = 2131763084;
        public static final int status_bar_notification_info_overflow = 2131763519;

        static {
            // Each blank final must be assigned exactly once in this block, or the class does not
            // compile.
            biligame_card_book = 2131756292;
            biligame_card_booked = 2131756293;
            biligame_card_download = 2131756294;
            biligame_card_enter = 2131756295;
            biligame_card_play = 2131756296;
            biligame_card_update = 2131756297;
        }
    }
}
