/*
 * Binds two buttons on the home screen that open the detail page of the hit menu and of the origin
 * menu held in HotOriginData. Each click reads the PageRouter from a weak reference. Only while
 * that router is still present does the click report a statistics event and open a menu-detail URL
 * built from the menu id. HotOriginData returns this holder's layout resource as its view type,
 * which pairs the data with this layout.
 */
package app.player;

import android.view.View;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.lang.ref.WeakReference;

public class HomeHotOriginHolder extends ItemViewHolder2<HomeHotOriginHolder.HotOriginData>{


    public static final int layoutRes = R.layout.music_item_home_hot_origin;
    private final View hitButton;
    private final View originButton;

    public HomeHotOriginHolder(View view) {
        super(view);
        hitButton = view.findViewById(R.id.hit_button);
        originButton = view.findViewById(R.id.origin_button);
    }

    @Override
    public void bind(final HotOriginData data) {
        hitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router and the menu are read at click time from the data captured at bind.
                // If the router has been collected, the click is dropped and nothing is reported.
                PageRouter router = data.activityRef.get();
                if(router != null) {
                    DataStatistics.getInstance().reportEvent("home_click_hit_menu");
                    router.openUrl("bilibili://music/menu/detail?menuId="+data.hitMenu.getMenuId());
                }
            }
        });
        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter router = data.activityRef.get();
                if(router != null) {
                    DataStatistics.getInstance().reportEvent("home_click_origin_menu");
                    router.openUrl("bilibili://music/menu/detail?menuId="+data.originMenu.getMenuId());
                }
            }
        });
    }

    public static class HotOriginData implements ViewTyped{
        MenuListPage.Menu hitMenu;
        MenuListPage.Menu originMenu;
        WeakReference<PageRouter> activityRef;

        @Override
        public int getViewType() {
            return layoutRes;
        }
    }
}
