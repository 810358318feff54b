/*
 * Resource id constants held as static final ints in a nested Id class and referred to by name.
 * Each value is a compile-time constant, so the Java compiler copies it into every class that
 * reads it. A changed value therefore reaches those classes only after they are recompiled as
 * well.
 */
package app.player;

public final class ResourceIds14 {

    /**
     * The fields are constant expressions, so they can serve as switch case labels, need no
     * instance, and cannot change at run time. The compiler rejects duplicate names within this
     * class.
     */
    public static final class Id {
        public static final int action_container = 2131296303;

        public static final int action_divider = 2131296306;

        public static final int action_image = 2131296314;

        public static final int action_text = 2131296330;

        public static final int actions = 2131296335;

        public static final int async = 2131296598;

        public static final int blocking = 2131296994;

        public static final int chronometer = 2131297572;

        public static final int forever = 2131298789;

        public static final int ghost_view = 2131298855;

        public static final int icon = 2131299241;

        public static final int icon_group = 2131299261;

        public static final int info = 2131299442;

        public static final int italic = 2131299543;

        public static final int line1 = 2131299975;

        public static final int line3 = 2131299977;

        public static final int normal = 2131300971;

        public static final int notification_background = 2131301000;

        public static final int notification_main_column = 2131301004;

        public static final int notification_main_column_container = 2131301005;

        public static final int parent_matrix = 2131301296;

        public static final int right_icon = 2131302141;

        public static final int right_side = 2131302145;

        public static final int save_image_matrix = 2131302309;

        public static final int save_non_transition_alpha = 2131302310;

        public static final int save_scale_type = 2131302311;

        public static final int tag_transition_group = 2131303229;

        public static final int tag_unhandled_key_event_manager = 2131303230;

        public static final int tag_unhandled_key_listeners = 2131303231;

        public static final int text = 2131303267;

        public static final int text2 = 2131303271;

        public static final int time = 2131303370;

        public static final int title = 2131303441;

        public static final int transition_current_scene = 2131303597;

        public static final int transition_layout_save = 2131303599;

        public static final int transition_position = 2131303600;

        public static final int transition_scene_layoutid_cache = 2131303601;

        public static final int transition_transform = 2131303602;
    }
}
