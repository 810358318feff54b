/*
 * Routes every request to a page built on IndexFeedFragment with no preloader; act simply returns
 * whatever buildRoute produces, so both entry points yield the same route.
 */
package com.bilibili.pegasus.promo.index;

import app.player.ContextInitializer;
import app.player.PageRoute;
import app.player.RouteHandler3;

import com.bilibili.lib.router.RouteRequest2;

public class PromoIndexRouter extends RouteHandler3 {

    @Override
    public Object act(RouteRequest2 request) {
        return buildRoute(request);
    }

    @Override
    public PageRoute buildRoute(RouteRequest2 request) {
        return new PageRoute.PageRouteBuilder()
                .setPageClass(IndexFeedFragment.class)
                .setPreloader((ContextInitializer) null)
                .build();
    }
}
