/*
 * Builds the same tab, menu and category lists as the built-in defaults, but drops each gated
 * entry whose state in TeenagerModeManager is not 1. Each gated entry calls getTabState with its
 * own key while the list is built, so a list reflects the state only at that moment and must be
 * rebuilt after the state changes. The home bottom tab, the offline and title_im top menus and the
 * promo category are added whenever an application exists. Icons come from this class's own
 * iconForUrl, a separate copy of the url-to-icon mapping.
 */
package tv.danmaku.bili.ui.main2.resource;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import app.player.MenuIcon;
import app.player.StateIcons;
import app.player.TeenagerModeManager;
import app.player.UrlUtils;
import app.player.ResourceMenuIcon;
import app.player.VectorStateDrawable;

import com.bilibili.base.BiliContext;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppResources;

public class GatedTabs {

    /**
     * Home is always first. Following is added after it only when the "dynamic" state is 1, so the
     * result has one or two tabs, or none without an application.
     */
    public static List<BottomTab> bottomTabs() {
        List<BottomTab> tabs = new ArrayList<>();
        Context context = BiliContext.getApplication();
        if (context != null) {
            tabs.add(new BottomTab("32",
                    context.getResources().getString(AppResources.StringRes2.nav_home),
                    iconForUrl("action://main/home"),
                    "action://main/home",
                    1));

            // Any value other than 1 hides the tab, so a zero or unknown state leaves following
            // out.
            if (TeenagerModeManager.getInstance().getTabState("dynamic") == 1) {
                tabs.add(new BottomTab("34",
                        context.getResources().getString(AppResources.StringRes2.main_page_attentions),
                        iconForUrl("action://following/home"),
                        "action://following/home",
                        1));
            }
        }
        return tabs;
    }

    /**
     * Only the title_game item is gated, by the "game" state. The other two are always added, so
     * the result has two or three items in a fixed order.
     */
    public static List<TopMenuItem> topMenus() {
        List<TopMenuItem> menus = new ArrayList<>();
        Context context = BiliContext.getApplication();
        if (context != null) {
            if (TeenagerModeManager.getInstance().getTabState("game") == 1) {
                menus.add(new TopMenuItem("36",
                        context.getResources().getString(AppResources.StringRes2.title_game),
                        iconForUrl("action://home/menu"),
                        "action://home/menu",
                        1));
            }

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
     * Keeps the default order of live, promo, hot topic, bangumi and cinema, adding each gated
     * entry only when its key reads 1. Promo has no gate. Example: "rank" at 0 and the other keys
     * at 1 gives four tabs with ids 20, 24, 30 and 13.
     */
    public static List<CategoryTab> categoryTabs() {
        List<CategoryTab> tabs = new ArrayList<>();
        Context context = BiliContext.getApplication();
        if (context != null) {
            if (TeenagerModeManager.getInstance().getTabState("home_live") == 1) {
                tabs.add(new CategoryTab(
                        "20",
                        context.getResources().getString(AppResources.StringRes2.category_live),
                        "action://live/home",
                        1));
            }
            tabs.add(new CategoryTab(
                    "24",
                    context.getResources().getString(AppResources.StringRes2.category_promo),
                    "action://pegasus/promo",
                    1));
            if (TeenagerModeManager.getInstance().getTabState("rank") == 1) {
                tabs.add(new CategoryTab("27",
                        context.getResources().getString(AppResources.StringRes2.category_hottopic),
                        "action://pegasus/hottopic",
                        1));
            }
            // Two separate keys gate the two pgc tabs: "home_bangumi" for id 30 and "bangumi" for
            // id 13.
            if (TeenagerModeManager.getInstance().getTabState("home_bangumi") == 1) {
                tabs.add(new CategoryTab(
                        "30",
                        context.getResources().getString(AppResources.StringRes2.space_tab_bangumi),
                        "action://pgc/home",
                        1));
            }
            if (TeenagerModeManager.getInstance().getTabState("bangumi") == 1) {
                tabs.add(new CategoryTab(
                        "13",
                        context.getResources().getString(AppResources.StringRes2.category_cinema),
                        "action://pgc/cinema-tab",
                        1));
            }
        }
        return tabs;
    }

    /**
     * Uses the same first-match lookup through UrlUtils.isSameUrl. Four urls give a two-state
     * VectorStateDrawable and three menu urls give a single-drawable ResourceMenuIcon. Every other
     * url, including each category url, gives null. Editing icons here does not change the copy in
     * the defaults.
     */
    @Nullable
    static MenuIcon iconForUrl(String url) {
        // Fetched again on each call and handed to the icon constructors.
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
