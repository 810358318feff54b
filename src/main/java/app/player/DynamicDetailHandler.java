/*
 * Handles type 17 by opening the following-detail activity directly, not through the comment
 * interceptor.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.router.Router;

public final class DynamicDetailHandler extends BaseRouteHandler {
    @Override
    public boolean matches(int type, int subType) {
        return type == 17;
    }

    @Override
    public boolean isValid(RouteParams params) {
        return params != null && params.targetId > 0;
    }

    @Override
    public void navigate(Context context, RouteParams params) {
        Bundle bundle = new Bundle();
        // The id goes in as "dynamicId". fillBundle then adds "anchor" and "commentScene", while
        // type and subtype are not forwarded on this path.
        bundle.putLong("dynamicId", params.targetId);
        fillBundle(bundle, params);
        Router.getGlobal().withContext(context).withExtras(bundle).getInstance("activity://following/detail");
    }
}
