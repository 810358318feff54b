/*
 * Router action that adds a video to watch later. act delegates to handleRoute, which reads the
 * avid and "from" extras and passes them, with the request context, to WatchLaterHelper. It
 * returns true, or false for a null request.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.ui.video.watchlater.WatchLaterHelper;

public class WatchLaterRouteHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return handleRoute(request);
    }

    public Boolean handleRoute(RouteRequest2 request) {
        if(request != null) {
            Bundle bundle = request.extras;
            // A missing avid reads as 0 from the Bundle, so "0" is passed on.
            int avid = bundle.getInt("avid");
            String from = bundle.getString("from");
            WatchLaterHelper.getInstance().addToWatchLater(String.valueOf(avid), request.context, from);
            return true;
        }
        return false;
    }
}
