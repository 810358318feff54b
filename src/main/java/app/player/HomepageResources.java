package app.player;

import tv.danmaku.bili.R;

/**
 * The app's resources under the names that the home page's widgets read them by.
 */
public final class HomepageResources {

    public static final class LayoutResources {
        public static final int bili_app_layout_tab_host = R.layout.bili_app_layout_tab_host;
        public static final int bili_app_list_item_tab_host = R.layout.bili_app_list_item_tab_host;
        public static final int bili_app_view_bubble = R.layout.bili_app_view_bubble;
    }

    public static final class IdResources {
        public static final int container = R.id.container;
        public static final int tab_icon = R.id.tab_icon;
        public static final int tab_text = R.id.tab_text;
    }

    public static final class ColorResources {
        public static final int daynight_color_text_body_secondary_light = R.color.daynight_color_text_body_secondary_light;
        public static final int selector_tab_item = R.color.selector_tab_item;
        public static final int theme_color_secondary = R.color.theme_color_secondary;
    }
}
