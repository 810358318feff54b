/*
 * Routes a plain object: execute hands back the stored target as whatever type the caller expects,
 * and run does nothing. The fallback subclass stores no target, so its execute yields null and its
 * run reports to the route callback.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.support.annotation.VisibleForTesting;

class ObjectRequest extends Route {
    protected final Object target;

    public ObjectRequest(Uri uri, Object target) {
        super(uri);
        this.target = target;
    }

    @Override
    public <T> T execute() {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller, not here.
        return (T) target;
    }

    @Deprecated @Override
    public void run() {
        // No-op.
    }

    @Override
    public Object getTarget() {
        return target;
    }

    static ObjectRequest create(Uri data) {
        return new FallbackObjectRequest(data);
    }

    @VisibleForTesting static class FallbackObjectRequest extends ObjectRequest {

        public FallbackObjectRequest(Uri uri) {
            // A null target makes execute return null, and run goes to the route callback.
            super(uri, null);
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onOpen(context, getUri(), extras);
            } else {
                RouterLog.warn("Unsupported default route for uri " + getUri());
            }
        }
    }
}
