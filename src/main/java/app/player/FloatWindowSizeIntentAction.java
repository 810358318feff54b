/*
 * Router action that returns an intent for FloatWindowSizeActivity, built from the request's
 * context.
 */
package app.player;

import android.content.Intent;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.floatvideo.FloatWindowSizeActivity;

public class FloatWindowSizeIntentAction implements Action<Intent> {
    @Override
    public Intent act(RouteRequest2 request) {
        return buildFloatWindowSizeIntent(request);
    }

    public Intent buildFloatWindowSizeIntent(RouteRequest2 request) {
        // A missing request or context gives a null intent instead of an exception, so callers
        // must handle null.
        if (request == null || request.context == null) {
            return null;
        }
        return FloatWindowSizeActivity.newIntent(request.context);
    }
}
