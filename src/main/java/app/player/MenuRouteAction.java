/*
 * Router action that answers every route request with a new MenuOrAlbumPageFragment built from the
 * fixed argument 2; act simply returns createFragment's result.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.ui.favorite.menu.MenuOrAlbumPageFragment;

public class MenuRouteAction implements Action {
    @Override
    public Object act(RouteRequest2 routeRequest) {
        return createFragment(routeRequest);
    }

    public MenuOrAlbumPageFragment createFragment(RouteRequest2 routeRequest) {
        return MenuOrAlbumPageFragment.newInstance(2);
    }
}
