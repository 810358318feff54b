/*
 * Turns route targets into ActionRequest objects when the target is an Action instance or a Class
 * implementing Action, and passes every other target to the optional fallback factory. Both kinds
 * are wrapped in ActionWrapper, so ActionRequest runs them the same way and can still recover what
 * was registered. A uri with no target gets a fallback request that only reports to the route
 * callback.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ActionFactory implements RouteFactory {

    /**
     * Null when built with the no-argument constructor; createRoute(uri, target) then throws for
     * any target this factory does not take itself.
     */
    @Nullable private RouteFactory fallbackFactory;

    public ActionFactory() {
    }

    public ActionFactory(@NonNull RouteFactory fallbackFactory) {
        this.fallbackFactory = fallbackFactory;
    }

    @Override
    public Route createRoute(Uri uri) {
        return newRequest(uri);
    }

    @Override
    public Route createRoute(Uri uri, Object target) {
        if (isActionTarget(target)) {
            return target instanceof Action ? new ActionRequest(uri, new ActionWrapper(Action.class.cast(target)))
                    : new ActionRequest(uri, new ActionWrapper(target));
        }
        
        if (fallbackFactory == null) {
            throw new IllegalStateException("Make sure you have checked #isSupported() before calling this method.");
        }
        return fallbackFactory.createRoute(uri, target);
    }

    public ActionRequest newRequest(Uri uri) {
        return ActionRequest.create(uri);
    }

    @Override
    public boolean accepts(Object target) {
        // DefaultRouteMapping.canRoute checks this before calling createRoute(uri, target), so the
        // two must agree on which targets are handled here.
        return isActionTarget(target) || (fallbackFactory != null && fallbackFactory.accepts(target));
    }

    private boolean isActionTarget(Object target) {
        // A null target is neither an Action nor a Class, so it gives false.
        return target instanceof Action
                || (target instanceof Class && Action.class.isAssignableFrom((Class<?>) target));
    }

    /**
     * Package-private so that {@link ActionRequest#getTarget()} can unwrap it.
     */
    static class ActionWrapper implements Action {
        final Action action;
        final Class<? extends Action> actionClass;

        public ActionWrapper(Object target) {
            if (target instanceof Action) {
                action = (Action) target;
                actionClass = null;
            } else if (target instanceof Class && Action.class.isAssignableFrom((Class<?>) target)) {
                action = null;
                //noinspection unchecked
                actionClass = (Class) target;
            } else {
                throw new IllegalArgumentException("Value should be implementation of Action or child of Action");
            }
        }

        @Nullable
        @Override
        public Object act(RouteRequest2 request) {
            if (action != null) {
                return action.act(request);
            } else {
                try {
                    // A class target gets a fresh instance on every act call, made through its
                    // no-argument constructor; any failure, including an exception thrown by act
                    // itself, is logged and ends in null.
                    return actionClass.newInstance().act(request);
                } catch (Exception e) {
                    RouterLog.warn("Can not create instance for " + actionClass, e);
                }
            }
            return null;
        }
    }
}
