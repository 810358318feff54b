/*
 * Builds the built-in lists of bottom tabs, top menu items and category tabs from the
 * application's string resources, fixed ids and action urls. Each builder returns a new mutable
 * list, which stays empty when BiliContext has no application yet. Bottom tabs and top menus get
 * their icon from iconForUrl, matched against the same url the item opens. Category tabs carry no
 * icon.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import app.player.MenuIcon;
import app.player.StateIcons;
import app.player.UrlUtils;
import app.player.ResourceMenuIcon;
import app.player.VectorStateDrawable;

import com.bilibili.base.BiliContext;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;

public class DefaultTabs {

    /**
     * Returns home, then following, both with type 1. Each entry's icon is looked up from the same
     * url string the entry is given, so changing one url means changing both places.
     */
    public static List<BottomTab> defaultBottomTabs() {
        List<BottomTab> tabs = new ArrayList<>();
        Context context = BiliContext.getApplication();
        // Without an application no strings can be read, so the list stays empty instead of
        // failing, and callers must handle zero tabs.
        if (context != null) {
            tabs.add(new BottomTab("32",
                    context.getResources().getString(AppResources.StringRes2.nav_home),
                    iconForUrl("action://main/home"),
                    "action://main/home",
                    1));
            tabs.add(new BottomTab("34",
                    context.getResources().getString(AppResources.StringRes2.main_page_attentions),
                    iconForUrl("action://following/home"),
                    "action://following/home",
                    1));
        }
        return tabs;
    }

    /**
     * Returns three items in a fixed order, titled from title_game, nav_offline_manager and
     * title_im, all with type 1. Their urls end in home/menu, and iconForUrl maps these to
     * single-drawable icons rather than selected/default pairs.
     */
    public static List<TopMenuItem> defaultTopMenus() {
        List<TopMenuItem> menus = new ArrayList<>();
        Context context = BiliContext.getApplication();
        if (context != null) {
            menus.add(new TopMenuItem("36",
                    context.getResources().getString(AppResources.StringRes2.title_game),
                    iconForUrl("action://home/menu"),
                    "action://home/menu",
                    1));
            menus.add(new TopMenuItem("37",
                    context.getResources().getString(AppResources.StringRes2.nav_offline_manager),
                    iconForUrl("action://main/download-list/home/menu"),
                    "action://main/download-list/home/menu",
                    1));
            menus.add(new TopMenuItem("38",
                    context.getResources().getString(AppResources.StringRes2.title_im),
                    iconForUrl("action://link/home/menu"),
                    "action://link/home/menu",
                    1));
        }
        return menus;
    }

    /**
     * Returns five category tabs with ids 20, 24, 27, 30 and 13, in that order and all with type
     * 1. isValid on each needs only the id, title and url set here.
     */
    public static List<CategoryTab> defaultCategoryTabs(){
        List<CategoryTab> tabs = new ArrayList<>();
        Context context = BiliContext.getApplication();
        if (context != null) {
            tabs.add(new CategoryTab(
                    "20",
                    context.getResources().getString(AppResources.StringRes2.category_live),
                    "action://live/home",
                    1));
            tabs.add(new CategoryTab(
                    "24",
                    context.getResources().getString(AppResources.StringRes2.category_promo),
                    "action://pegasus/promo",
                    1));
            tabs.add(new CategoryTab("27",
                    context.getResources().getString(AppResources.StringRes2.category_hottopic),
                    "action://pegasus/hottopic",
                    1));
            tabs.add(new CategoryTab(
                    "30",
                    context.getResources().getString(AppResources.StringRes2.space_tab_bangumi),
                    "action://pgc/home",
                    1));
            tabs.add(new CategoryTab(
                    "13",
                    context.getResources().getString(AppResources.StringRes2.category_cinema),
                    "action://pgc/cinema-tab",
                    1));
        }
        return tabs;
    }


    @Nullable
    static MenuIcon iconForUrl(String url) {
        // Read again on each call and passed straight to the icon constructors.
        Application context = BiliContext.getApplication();
        if (UrlUtils.isSameUrl("action://main/home", url)) {
            StateIcons homeIcon = new StateIcons.StateIconsBuilder()
                    .setSelectedRes(AppResources.AppDrawable.ic_vector_tab_bar_home_selected)
                    .setDefaultRes(AppResources.AppDrawable.ic_vector_tab_bar_home_default)
                    .build();
            return new VectorStateDrawable(context, homeIcon);
        } else if (UrlUtils.isSameUrl("action://pegasus/channel", url)) {
            StateIcons categoryIcon = new StateIcons.StateIconsBuilder()
                    .setSelectedRes(AppResources.AppDrawable.ic_vector_tab_bar_partition_selected)
                    .setDefaultRes(AppResources.AppDrawable.ic_vector_tab_bar_partition_default)
                    .build();
            return new VectorStateDrawable(context, categoryIcon);
        } else if (UrlUtils.isSameUrl("action://following/home", url)) {
            StateIcons followingIcon = new StateIcons.StateIconsBuilder()
                    .setSelectedRes(AppResources.AppDrawable.ic_vector_tab_bar_moments_selected)
                    .setDefaultRes(AppResources.AppDrawable.ic_vector_tab_bar_moments_default)
                    .build();
            return new VectorStateDrawable(context, followingIcon);
        } else if (UrlUtils.isSameUrl("action://mall/home", url)) {
            StateIcons shopIcon = new StateIcons.StateIconsBuilder()
                    .setSelectedRes(AppResources.AppDrawable.ic_vector_tab_bar_shopping_selected)
                    .setDefaultRes(AppResources.AppDrawable.ic_vector_tab_bar_shopping_default)
                    .build();
            return new VectorStateDrawable(context, shopIcon);
        } else if (UrlUtils.isSameUrl("action://home/menu", url)) {// 顶部菜单
            return new ResourceMenuIcon(context, AppResources.AppDrawable.ic_vector_menu_game);
        } else if (UrlUtils.isSameUrl("action://main/download-list/home/menu", url)) {// 顶部菜单
            return new ResourceMenuIcon(context, AppResources.AppDrawable.ic_vector_menu_offline);
        } else if (UrlUtils.isSameUrl("action://link/home/menu", url)) {// 顶部菜单
            return new ResourceMenuIcon(context, AppResources.AppDrawable.ic_vector_menu_im);
        } else {
            return null;
        }
    }
}
