/*
 * Router action that answers with the expected quality from PlayerParamsHelper3 for the request's
 * context, or -1 when the request or its context is null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class RouteIntegerHandler implements Action {
    @Override public Object act(RouteRequest2 mRequest) {
        return resolveInteger(mRequest);
    }

    public Integer resolveInteger(RouteRequest2 mRequest) {
        return (mRequest != null && mRequest.context != null) ?
                PlayerParamsHelper3.getExpectedQuality(mRequest.context)
                : -1;
    }
}
