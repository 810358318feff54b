/*
 * Router action that opens the live center hybrid page through LiveHybridUriDispatcher and always
 * returns null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class LiveCenterAction implements Action{

    @Override
    public Object act(RouteRequest2 request) {
        //跳转直播中心
        openLiveCenter(request);
        return null;
    }

    public Void openLiveCenter(RouteRequest2 request) {
        // A missing request or context returns without opening anything.
        if (request == null || request.context == null) {
            return null;
        }
        // The fixed page address is opened with request code 0.
        LiveHybridUriDispatcher extras = new LiveHybridUriDispatcher("https://live.bilibili.com/p/html/live-app-center/index.html?hybrid_need_theme=1&is_live_webview=1", 0);
        extras.open(request.context);
        return null;
    }
}
