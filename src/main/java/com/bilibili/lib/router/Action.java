package com.bilibili.lib.router;

import android.support.annotation.Nullable;

/**
 * A routed unit of work run with a RouteRequest2. A null result is passed to ActionCallback
 * unchanged.
 */
public interface Action<Result> {

    /**
     * Executes the given request.
     *
     * @param request the request need to be executed.
     * @return the result.
     */
    @Nullable
    Result act(RouteRequest2 request);

    interface ActionCallback<Result> {

        void onResult(Result result);
    }
}
