package app.player;

import tv.danmaku.bili.R;

/**
 * The app's resources under the names that the home page's widgets read them by.
 */
public final class HomepageResources {

    public static final class LayoutResources {
        public static final int bili_app_layout_menu_action = R.layout.bili_app_layout_menu_action;
        public static final int bili_app_layout_tab_host = R.layout.bili_app_layout_tab_host;
        public static final int bili_app_list_item_homepage_tab = R.layout.bili_app_list_item_homepage_tab;
        public static final int bili_app_list_item_tab_host = R.layout.bili_app_list_item_tab_host;
        public static final int bili_app_view_bubble = R.layout.bili_app_view_bubble;
    }

    public static final class IdResources {
        public static final int animator_icon = R.id.animator_icon;
        public static final int container = R.id.container;
        public static final int icon = R.id.icon;
        public static final int lottie_icon = R.id.lottie_icon;
        public static final int searchable_download = R.id.searchable_download;
        public static final int searchable_search = R.id.searchable_search;
        public static final int tab_icon = R.id.tab_icon;
        public static final int tab_text = R.id.tab_text;
        public static final int tab_title = R.id.tab_title;
    }

    public static final class ColorResources {
        public static final int auto_night_shade = R.color.auto_night_shade;
        public static final int daynight_color_text_body_secondary_light = R.color.daynight_color_text_body_secondary_light;
        public static final int selector_tab_item = R.color.selector_tab_item;
        public static final int theme_color_primary_tr_icon = R.color.theme_color_primary_tr_icon;
        public static final int theme_color_secondary = R.color.theme_color_secondary;
    }

    public static final class DrawableResources {
        public static final int ic_vector_action_menu_default = R.drawable.ic_vector_action_menu_default;
        public static final int ic_vector_action_menu_search = R.drawable.ic_vector_action_menu_search;
        public static final int ic_vector_menu_offline = R.drawable.ic_vector_menu_offline;
    }

    public static final class MenuResources {
        public static final int home_menu_search = R.menu.home_menu_search;
        public static final int menu_offline = R.menu.menu_offline;
    }

    public static final class StyleResources {
        public static final int TextAppearance_App_Title = R.style.TextAppearance_App_Title;
    }

    public static final class StyleableResources {
        public static final int[] SecondaryPagerSlidingTabStripHomrpage = R.styleable.SecondaryPagerSlidingTabStripHomrpage;
        public static final int SecondaryPagerSlidingTabStripHomrpage_android_textAppearance = R.styleable.SecondaryPagerSlidingTabStripHomrpage_android_textAppearance;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorBottomMargin = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorBottomMargin;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorColor = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorColor;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorHeight = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorHeight;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapContent = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapContent;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapOffset = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapOffset;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsScrollOffset = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsScrollOffset;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabBackground = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabBackground;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabLayoutPadding = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabLayoutPadding;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabPaddingLeftRight = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabPaddingLeftRight;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabSelectedTitleSize = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabSelectedTitleSize;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseCount = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseCount;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseSpacing = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseSpacing;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTextAllCaps = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTextAllCaps;
        public static final int SecondaryPagerSlidingTabStripHomrpage_pstsTextDynamicUpdate = R.styleable.SecondaryPagerSlidingTabStripHomrpage_pstsTextDynamicUpdate;
        public static final int[] TextAppearance = R.styleable.TextAppearance;
        public static final int TextAppearance_android_textSize = R.styleable.TextAppearance_android_textSize;
    }
}
