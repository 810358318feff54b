/*
 * Holds integer resource ids as named constants in a nested class, so code can refer to each
 * resource by name instead of by number.
 */
package app.player;

public final class ResourceIds12 {
    /**
     * These are compile-time constants, so the Java compiler copies their values into any code
     * that reads them. A changed value here only reaches callers once those callers are
     * recompiled. Each value must match the resource it names; code that passes a mismatched id to
     * a lookup would get a different resource or none.
     */
    public static final class IntegerIds {
        public static final int abc_config_activityDefaultDur = 2131361792;
        public static final int abc_config_activityShortDur = 2131361793;
        public static final int app_bar_elevation_anim_duration = 2131361795;
        public static final int bottom_sheet_slide_duration = 2131361800;
        public static final int cancel_button_image_alpha = 2131361801;
        public static final int config_danmaku_fly_duration = 2131361806;
        public static final int config_danmaku_large_character_per_column = 2131361807;
        public static final int config_danmaku_max_danmaku_on_screen = 2131361808;
        public static final int config_tooltipAnimTime = 2131361809;
        public static final int design_snackbar_text_max_lines = 2131361811;
        public static final int design_tab_indicator_anim_duration_ms = 2131361812;
        public static final int hide_password_duration = 2131361819;
        public static final int mtrl_btn_anim_delay_ms = 2131361820;
        public static final int mtrl_btn_anim_duration_ms = 2131361821;
        public static final int mtrl_chip_anim_duration = 2131361822;
        public static final int mtrl_tab_indicator_anim_duration_ms = 2131361823;
        public static final int show_password_duration = 2131361824;
        public static final int status_bar_notification_info_maxnum = 2131361825;
    }
}
