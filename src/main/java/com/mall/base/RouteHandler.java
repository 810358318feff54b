package com.mall.base;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.mall.base.context.MallContext;
import com.mall.base.context.MallRouter;

public class RouteHandler implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        // Every request is resolved against the mall's scheme and host.
        return MallRouter.router.resolveIntent(request, MallContext.getInstance().getRouteTable().getScheme(), MallContext.getInstance().getHost());
    }

}
