package com.bilibili.pegasus.promo.index;

import app.player.ContextInitializer;
import app.player.PageRoute;
import app.player.PageRouteAction;

import com.bilibili.lib.router.RouteParams;

/**
 * Route action that opens IndexFeedFragment with no preloader; act and buildRoute return the same
 * route.
 */
public class PromoIndexRouter extends PageRouteAction {

    @Override
    public Object act(RouteParams request) {
        return buildRoute(request);
    }

    @Override
    public PageRoute buildRoute(RouteParams request) {
        return new PageRoute.PageRouteBuilder()
                .setPageClass(IndexFeedFragment.class)
                .setPreloader((ContextInitializer) null)
                .build();
    }
}
