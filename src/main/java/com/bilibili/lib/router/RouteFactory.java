package com.bilibili.lib.router;

import android.net.Uri;

/**
 * Shared instances back the default activity, service and action schemes built by RouterConfig.
 */
public interface RouteFactory {

    RouteFactory ACTIVITY_FACTORY = new ActivityFactory();
    RouteFactory SERVICE_FACTORY = new ServiceRouteFactory();
    // An action route may name a screen (share/shareto): the activity factory opens it.
    RouteFactory ACTION_FACTORY = new ActionFactory(ACTIVITY_FACTORY);

    boolean accepts(Object target);

    Route createRoute(Uri uri, Object target);

    Route createRoute(Uri uri);
}
