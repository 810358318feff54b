/*
 * Router action that returns an Intent for the version-3 live room activity, carrying all of the
 * request's extras.
 */
package app.player;

import android.content.Intent;

import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.commons.Validate;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * 新版直播间activity
 */
public class LiveNewRoomAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return createNewRoomIntent(request);
    }

    public Intent createNewRoomIntent(RouteRequest2 request) {
        Validate.notNull(request.context, "LiveNewRoomActivityAction cannot use null context", new Object[0]);
        Intent intent = new Intent(request.context, LiveRoomActivityV3.class);
        // The extras are copied so the room receives whatever the caller put in the route request;
        // the context was checked with Validate.notNull before this.
        intent.putExtras(request.extras);
        return intent;
    }
}
