/*
 * Router action that returns the followed-anchors Intent built by LiveMyAttentionFragment's
 * companion from the request context.
 */
package app.player;

import android.content.Intent;

import com.bilibili.norraria.videoliveplayer.ui.live.attention.LiveMyAttentionFragment;
import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * 关注fragment
 */
public class LiveAttentionAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return createAttentionIntent(request);
    }

    public Intent createAttentionIntent(RouteRequest2 request) {
        Validate.notNull(request.context, "LiveAttentionAnchorFragment cannot use null context", new Object[0]);
        // The context is checked with Validate.notNull first, and the request's extras are not
        // passed on.
        return LiveMyAttentionFragment.Companion.createIntent(request.context);
    }
}
