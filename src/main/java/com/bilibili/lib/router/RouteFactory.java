package com.bilibili.lib.router;

import android.net.Uri;

/**
 * Shared instances back the default activity, service and action schemes built by RouterConfig.
 */
public interface RouteFactory {

    RouteFactory ACTIVITY_FACTORY = new ActivityFactory();
    RouteFactory SERVICE_FACTORY = new ServiceRouteFactory();
    RouteFactory ACTION_FACTORY = new ActionFactory();

    boolean accepts(Object target);

    Route createRoute(Uri uri, Object target);

    Route createRoute(Uri uri);
}
