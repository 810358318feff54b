/*
 * Base for one route rule. RouteRegistry checks each predicate in turn and, on a match, opens
 * getRouteName using the builder from handle. Only the host check must be implemented; schemes
 * default to http or https, and path, fragment and query accept anything.
 */
package app.player;

import com.bilibili.lib.router.Router;

import java.util.List;
import java.util.Map;

/**
 * 用于分发路由的 handler 抽象类
 */
public abstract class RouteHandler2 {

    private String routeName;

    public RouteHandler2(String routeName) {
        this.routeName = routeName;
    }

    /**
     * 该 handler 所支持的 scheme
     */
    protected boolean isAllowedScheme(String scheme) {
        return scheme.equals("http") || scheme.equals("https");
    }

    /**
     * 该 handler 所支持的 host
     */
    protected abstract boolean isAllowedHost(String host);

    protected boolean isAllowedPath(String path, List<String> pathSegments) {
        return true;
    }

    protected boolean isAllowedFragment(String fragment) {
        return true;
    }

    protected boolean isAllowedQuery(Map<String, String> queryParams) {
        return true;
    }

    protected String getRouteName() {
        return routeName;
    }

    /**
     * The default builder carries no extras; overriding this lets a handler pass the parsed URL
     * parts into the opened route.
     */
    protected Router.RouteBuilder handle(Router router, String host, List<String> pathSegments, String fragment, Map<String, String> params) {
        return Router.RouteBuilder.of(router);
    }
}
