/*
 * Turns route targets that are Activity subclasses into ActivityRequest objects and passes other
 * targets to the optional fallback factory; a uri with no target gets a fallback request that only
 * reports to the route callback.
 */
package com.bilibili.lib.router;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ActivityFactory implements RouteFactory {
    @Nullable private RouteFactory fallbackFactory;

    public ActivityFactory() {
    }

    public ActivityFactory(@NonNull RouteFactory fallbackFactory) {
        this.fallbackFactory = fallbackFactory;
    }

    @Override
    public Route createRoute(Uri uri) {
        return newRequest(uri);
    }

    @Override
    public Route createRoute(Uri uri, Object target) {
        if (isActivityTarget(target)) {
            return new ActivityRequest(uri, (Class<? extends Activity>) target);
        }
        
        if (fallbackFactory == null) {
            throw new IllegalStateException("Make sure you have checked #isSupported() before calling this method.");
        }
        return fallbackFactory.createRoute(uri, target);
    }

    public ActivityRequest newRequest(Uri uri) {
        return ActivityRequest.create(uri);
    }

    @Override
    public boolean accepts(Object target) {
        return isActivityTarget(target) || (fallbackFactory != null && fallbackFactory.accepts(target));
    }

    private boolean isActivityTarget(Object target) {
        // Only Class objects qualify; an Activity instance or null gives false, so it goes to the
        // fallback or makes createRoute throw.
        return target instanceof Class && Activity.class.isAssignableFrom((Class<?>) target);
    }
}
