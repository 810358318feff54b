/*
 * Builds the fixed list of home menu entries and picks a drawable icon for each entry from its
 * action URL.
 */
package app.player;

import android.app.Application;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.mall.base.context.MallUrlResolver;
import com.mall.domain.home2.bean.HomeLinkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页菜单入口
 */
public class HomeMenuItems {

    /**
     * Each entry passes the same action URL as its first and third argument and gets its icon from
     * createMenuIcon. The list is rebuilt on every call.
     */
    public static List<HomeLinkItem> buildMenuItems() {
        List<HomeLinkItem> arts = new ArrayList<>();
        // another
        arts.add(new HomeLinkItem("action://another/home/menu", createMenuIcon("action://another/home/menu"), "action://another/home/menu", 2));
        // mine
        arts.add(new HomeLinkItem("action://mine/home/menu", createMenuIcon("action://mine/home/menu"), "action://mine/home/menu", 2));

        return arts;
    }

    @Nullable
    static MenuIcon createMenuIcon(String url) {
        Application application = BiliContext.getApplication();
        // The mine entry is matched by URL path through MallUrlResolver, while the AR scan icon
        // matches any URL that contains that action as a substring. A URL that fails both tests
        // gets the shopping-car icon, and every branch returns a new ResourceMenuIcon.
        if (MallUrlResolver.isSameUrlPath("action://mine/home/menu", url))
            return new ResourceMenuIcon(application, ResourceIds10.DrawableRes.mall_home_menu_mine_light);
        else if (url.contains("action://mall/ar/boxscan"))
            return new ResourceMenuIcon(application, ResourceIds10.DrawableRes.mall_home_menu_ar);
        else
            return new ResourceMenuIcon(application, ResourceIds10.DrawableRes.mall_home_menu_shopping_car_light);
    }
}
