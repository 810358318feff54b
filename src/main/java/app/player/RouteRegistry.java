/*
 * Router action that parses the URL under "requestUrl" in the request extras. It opens the route
 * of the first registered handler whose checks all accept that URL. Handlers sit in one static
 * list shared by every instance, so registration order sets match priority and registrations last
 * for the life of the process.
 */
package app.player;

import android.net.Uri;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于分发路由的对象，实现 Action 接口
 */
public class RouteRegistry implements Action {

    static private List<RouteHandler2> handlers = new ArrayList<>();

    public RouteRegistry() {
    }

    @Override
    public Object act(RouteRequest2 request) {
        return dispatch(request);
    }

    static public void register(RouteHandler2 handler) {
        handlers.add(handler);
    }

    /**
     * 用于匹配 handlers 中的合适的路由，然后将请求转发给合适的路由对应的 RouteBuilder
     */
    public Boolean dispatch(RouteRequest2 request) {
        // Without a context or extras nothing can be parsed or opened, so the request reports
        // false.
        if (request.context == null || request.extras == null) {
            return false;
        }

        Uri uri = Uri.parse(request.extras.getString("requestUrl"));
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        List<String> paths = uri.getPathSegments();
        String fragment = uri.getFragment();
        Map<String, String> params = new HashMap<>();
        // For a repeated query name only the first value is kept, since getQueryParameter returns
        // the first.
        for (String param : uri.getQueryParameterNames()) {
            params.put(param, uri.getQueryParameter(param));
        }

        // The checks short-circuit left to right. The first handler that passes all of them opens
        // its route and returns true without trying later handlers; if none match, the result is
        // false.
        for (RouteHandler2 h : handlers) {
            if (h.isAllowedScheme(scheme) && h.isAllowedHost(host) && h.isAllowedPath(path, paths)
                    && h.isAllowedFragment(fragment) && h.isAllowedQuery(params)) {
                h.handle(Router.getGlobal(), host, paths, fragment, params)
                        .withContext(request.context).open(h.getRouteName());
                return true;
            }
        }
        return false;
    }
}
