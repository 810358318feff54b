/*
 * Router action that ignores its request, closes the shared live float window, and always returns
 * true.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class RouteCloseLiveHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return closeLive(request);
    }

    public Boolean closeLive(RouteRequest2 request) {
        LiveFloatWindow.getInstance().close();
        return true;
    }
}
