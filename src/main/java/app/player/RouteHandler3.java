/*
 * Router Action whose act returns the PageRoute that the subclass builds from the request.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public abstract class RouteHandler3 implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return buildRoute(request);
    }

    public abstract PageRoute buildRoute(RouteRequest2 request);
}
