/*
 * Router action that ignores its request, closes the shared live float window, then updates that
 * window's size, and always returns true.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class RouteCloseAndReleaseHandler implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        return closeAndRelease(request);
    }

    public Boolean closeAndRelease(RouteRequest2 request) {
        LiveFloatWindow.getInstance().close();
        LiveFloatWindow.getInstance().updateWindowSize();
        return true;
    }
}
