/*
 * Carries one Action together with the uri, context and extras of a route. execute hands them to
 * the action as a RouteRequest2 and returns its result, and run does the same but gives the result
 * to an optional ActionCallback. The fallback subclass has no action and only forwards the uri to
 * the route callback.
 */
package com.bilibili.lib.router;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

@SuppressWarnings("unused")
public class ActionRequest<Result> extends Route {
    /**
     * Hides the callback field of Route; the fallback subclass casts to Route to reach the
     * inherited one.
     */
    @Nullable protected Action.ActionCallback<Result> callback;
    protected final Action<Result> action;

    @Override
    public Route addExtras(Bundle extras) {
        // Goes through setExtras, which calls super.addExtras; calling addExtras there instead
        // would recurse without end.
        return setExtras(extras);
    }

    public ActionRequest(Uri uri, Action<Result> action) {
        super(uri);
        this.action = action;
    }

    public ActionRequest setCallback(Action.ActionCallback<Result> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Add extras to the ActionRequest.
     *
     * @param extras extra data
     * @return ActionRequest for calling.
     */
    public ActionRequest setExtras(Bundle extras) {
        super.addExtras(extras);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Result execute() {
        return action.act(new RouteRequest2(context, getUri(), extras));
    }

    @Override
    public void run() {
        Result result = execute();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    public Object getTarget() {
        Object target;
        // Note: relation with ActionFactory#ActionWrapper.
        if (action instanceof ActionFactory.ActionWrapper) {
            ActionFactory.ActionWrapper wrapper = (ActionFactory.ActionWrapper) action;
            target = wrapper.action != null ? wrapper.action : wrapper.actionClass;
        } else {
            target = action;
        }
        return target;
    }

    static ActionRequest create(Uri data) {
        return new FallbackActionRequest(data);
    }

    @VisibleForTesting static class FallbackActionRequest extends ActionRequest<Object> {

        @Override
        public Route addExtras(Bundle extras) {
            return super.setExtras(extras);
        }

        public FallbackActionRequest(Uri uri) {
            super(uri, null);
        }

        @Override
        public void run() {
            // The cast selects Route's callback, the one with onOpen, instead of the
            // ActionCallback field that ActionRequest declares under the same name.
            if (((Route) this).callback != null) {
                ((Route) this).callback.onOpen(context, getUri(), extras);
            } else {
                RouterLog.warn("Unsupported action route for uri " + getUri());
            }
        }

        @Override
        public Object execute() {
            run();
            // Always returns null; any outcome goes through the route callback only.
            return null;
        }
    }
}
