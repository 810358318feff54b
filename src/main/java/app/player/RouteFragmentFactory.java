package app.player;

import android.support.v4.app.Fragment;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * The works' ranking tab (action://pgc/rank): its page, with the route's extras as arguments. The
 * ranking list itself is not in the app yet, so the page is a plain one.
 */
public class RouteFragmentFactory implements Action<Fragment> {
    @Override
    public Fragment act(RouteRequest2 request) {
        Fragment fragment = new Fragment();
        fragment.setArguments(request.extras);
        return fragment;
    }
}
