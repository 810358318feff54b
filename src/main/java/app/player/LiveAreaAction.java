/*
 * Router action that returns an Intent for the live area activity, built from the request's
 * context after checking it with Validate.notNull.
 */
package app.player;

import android.content.Intent;

import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveAreaActivity;
import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class LiveAreaAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return createLiveAreaIntent(request);
    }

    public Intent createLiveAreaIntent(RouteRequest2 request) {
        Validate.notNull(request.context, "LiveAreaActivity cannot use null context", new Object[0]);
        // The request's extras are not copied into this Intent.
        return new Intent(request.context, LiveAreaActivity.class);
    }
}
