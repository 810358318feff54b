/*
 * Router action that reports whether the floating live window singleton is currently playing or
 * attached to the window manager.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class FloatingStateRouteHandler implements Action
{
    @Override
    public Object act(RouteRequest2 request)
    {
        return isLiveActive(request);
    }

    public Boolean isLiveActive(RouteRequest2 request)
    {
        return LiveFloatWindow.getInstance().isLive()
                || LiveFloatWindow.getInstance().isAttached();
    }
}
