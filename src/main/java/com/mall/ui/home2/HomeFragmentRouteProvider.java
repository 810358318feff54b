/*
 * buildPage saves the request context, then creates the menu provider. The provider's getMenuItems
 * result becomes the initial top menu, and the provider itself is registered as the menu config.
 * The top menu joins the server-supplied home links with an optional AR scan entry. The page
 * initializer refreshes the home tab badge.
 */
package com.mall.ui.home2;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.ContextInitializer;
import app.player.HomeTabBadgeManager;
import app.player.MallDynamicMenuItem;
import app.player.MallHomeMenuResourceManager;
import app.player.PageConfigHolder;
import app.player.PageRouteHandler;
import app.player.ResourceIds10;
import app.player.ResourceMenuIcon;

import com.bilibili.lib.homepage.startdust.menu.BadgeMenuItem;
import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;
import com.bilibili.lib.homepage.startdust.menu.MenuItemsProvider;
import com.bilibili.lib.router.RouteRequest2;
import com.mall.base.context.MallUrlBuilder;
import com.mall.domain.home2.bean.HomeLinkItem;
import com.mall.ui.ar.util.ArConfigUtils;
import com.mall.ui.home2.view.HomeFragmentV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Route handler that builds the page config for HomeFragmentV2 together with its top menu.
 */
public class HomeFragmentRouteProvider extends PageRouteHandler{

    /**
     * Set by buildPage and read by the inner provider when it builds menu items and the AR icon.
     * It must be assigned before getMenuItems runs, which buildPage does.
     */
    private Context context;
    @Override
    public Object act(RouteRequest2 request) {
        return buildPage(request);
    }

    @Override
    public PageConfigHolder buildPage(RouteRequest2 request) {
        context = request.context;
        // The provider is created after context is set because its getMenuItems call in the
        // builder chain needs that context right away.
        MallMainFragmentV2Provider menuProvider = new MallMainFragmentV2Provider();
        return new PageConfigHolder.Builder()
                .setPageClass(HomeFragmentV2.class)
                .setMenuItems(menuProvider.getMenuItems())
                .setMenuConfig(menuProvider)
                .setInitializer(this.menuDataSupplier)
                .build();
    }
    /**
     * Supplied as the page initializer; it only asks HomeTabBadgeManager to refresh the badge.
     */
    private ContextInitializer menuDataSupplier = (context) -> HomeTabBadgeManager.getInstance().refreshBadge();

    class MallMainFragmentV2Provider implements MenuItemsProvider{

        @Override
        public List<MenuItemHandler> getMenuItems() {
            List<MenuItemHandler> items = new ArrayList<>();

            List<HomeLinkItem> list = MallHomeMenuResourceManager.getInstance().getHomeTopMenus();
            HomeLinkItem item = buildArMenuItem();
            // The AR entry is put at the front only when fewer than three menus exist. Example:
            // two server menus plus available AR give three items with AR first, while three
            // server menus leave AR out.
            if (item != null && list.size() < 3) {
                list.add(0, item);
            }
            // i is the position in the combined list, so a skipped invalid entry leaves a gap in
            // the positions passed to MallDynamicMenuItem.
            for (int i = 0; i < list.size(); i++) {
                HomeLinkItem item1 = list.get(i);
                if (item1.isValid()) {
                    BadgeMenuItem.Config2 config = new BadgeMenuItem.Config2();
                    config.title = item1.name;
                    config.badgeId = item1.url;
                    if (item1.drawableProvider != null) {
                        config.icon = item1.drawableProvider.getDrawable();
                    }
                    config.iconUrl = item1.iconUrl;
                    MallDynamicMenuItem menuItem = new MallDynamicMenuItem(context, config, i, item1.type, item1.extra);
                    // Entries whose MallDynamicMenuItem reports no menu provider are dropped.
                    if (menuItem.hasMenuProvider()) {
                        items.add(menuItem);
                    }
                }
            }

            return items;
        }

        /**
         * 不在AR可用范围内时返回null，否则返回AR入口菜单项
         */
        @Nullable
        private HomeLinkItem buildArMenuItem(){
            // The config is reloaded on every call, so the started and expired checks use current
            // values.
            ArConfigUtils.INSTANCE.loadConfig();
            HomeLinkItem item = null;
            //Android 4.2 (17) 及以下无需处理
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !ArConfigUtils.INSTANCE.isStarted() || ArConfigUtils.INSTANCE.isExpired()) {
                return null;
            } else {
                item = new HomeLinkItem();
                // For the AR entry, url and extra hold the same mall URL. url ends up as the
                // menu item's badgeId.
                item.url = MallUrlBuilder.buildMallUrl("ar/boxscan");
                // The icon comes from a local drawable through drawableProvider; iconUrl and name
                // are left empty.
                item.type = 1;
                item.drawableProvider = new ResourceMenuIcon(context, ResourceIds10.DrawableRes.mall_home_menu_ar);
                item.iconUrl = "";
                item.extra = MallUrlBuilder.buildMallUrl("ar/boxscan");
                item.name = "";
            }

            return item;
        }

        @Override
        public boolean isMenuEnabled() {
            Log.e("mall_dev", "MallMainFragmentV2Provider isMenuDataChange");
            return MallHomeMenuResourceManager.getInstance().isTopMenuChanged();
        }
    }
}
