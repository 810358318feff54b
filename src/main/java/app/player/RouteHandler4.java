/*
 * Routes requests to PromoIndexFragment, passing the request extras as the fragment arguments and
 * setting no preloader.
 */
package app.player;

import com.bilibili.lib.router.RouteRequest2;

public class RouteHandler4 extends RouteHandler3 {

    @Override
    public PageRoute buildRoute(RouteRequest2 request) {
        return new PageRoute.PageRouteBuilder()
                .setPageClass(PromoIndexFragment.class)
                .setArguments(request.extras)
                .setPreloader(null)
                .build();
    }
}
