/*
 * Adapts a router Action so each route request returns the PageConfigHolder that the subclass's
 * buildPage produces.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public abstract class PageRouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return buildPage(request);
    }

    public abstract PageConfigHolder buildPage(RouteRequest2 request);
}
