package com.bilibili.lib.router;

import android.net.Uri;

/**
 * Builds routes for the "service" scheme: the route hands back the registered object itself.
 */
class ServiceRouteFactory implements RouteFactory {

    @Override
    public boolean accepts(Object target) {
        return target != null;
    }

    @Override
    public Route createRoute(Uri uri, Object target) {
        return new ObjectRequest(uri, target);
    }

    @Override
    public Route createRoute(Uri uri) {
        return ObjectRequest.create(uri);
    }
}
