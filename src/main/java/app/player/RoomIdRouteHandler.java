/*
 * Router action that returns the floating window's current room id, or 0 when it has no player.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class RoomIdRouteHandler implements Action
{
    @Override
    public Object act(RouteRequest2 request)
    {
        return getRoomId(request);
    }

    public Long getRoomId(RouteRequest2 request)
    {
        return LiveFloatWindow.getInstance().getRoomId();
    }
}
