/*
 * Router action that opens the live VIP hybrid page through LiveHybridUriDispatcher, using a
 * request code read from the extras, and returns null.
 */
package app.player;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class LiveVipPageAction implements Action {
    @Override
    public Object act(RouteRequest2 request) {
        openVipPage(request);
        return null;
    }

    public Void openVipPage(RouteRequest2 request) {
        if (request == null || request.context == null) {
            return null;
        }
        // A VIP_TYPE extra of 2 passes true to buildVipUrl; a missing extra counts as 1 and passes
        // false.
        String url = LiveRoomRoutes.buildVipUrl("https://live.bilibili.com/p/html/live-app-vip/index.html?is_live_webview=1", getVipType(request) == 2);
        LiveHybridUriDispatcher extras = new LiveHybridUriDispatcher(url, getRequestCode(request));
        extras.open(request.context);
        return null;
    }

    private int getRequestCode(RouteRequest2 request) {
        // The upper-case key wins. A value of 0 there counts as absent and the camel-case key is
        // tried, so when both are missing the result is 0.
        int requestCode = 0;
        if (request.extras != null) {
            requestCode = request.extras.getInt("REQUEST_CODE", 0);
            if (requestCode == 0) {
                requestCode = request.extras.getInt("requestCode", 0);
            }
        }
        return requestCode;
    }

    private int getVipType(RouteRequest2 request) {
        return request.extras != null ? request.extras.getInt("VIP_TYPE", 1) : 1;
    }
}
