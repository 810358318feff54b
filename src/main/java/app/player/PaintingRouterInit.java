/*
 * Sets up painting routing when the handler is initialized. It attaches the "painting" router
 * instance to the application, gives LogReporter a provider for session and user ids, and
 * registers handlers that map web links to app routes. Three handlers are registered: home pages,
 * painting detail pages and the publish editor page. Each handler declares which hosts and paths
 * it accepts. The detail and editor handlers also copy values derived from the path into route
 * extras.
 */
package app.player;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.api.ClientIdStore;
import com.bilibili.bplus.painting.utils.PaintingUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.LegacyRouteHandler;
import com.bilibili.lib.router.Router;

import java.util.List;
import java.util.Map;

public class PaintingRouterInit extends LegacyRouteHandler {

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String route) {
        // The cast requires the context passed in to be the Application; any other context throws
        // ClassCastException.
        Application application = (Application) context;

        Router.getInstance("painting")
                .attach(application);
        initAccountProvider(context);
        registerRoutes();
    }

    protected void initAccountProvider(Context context) {
        LogReporter.setProvider(context, new LogReporter.ReportInfoProvider() {
            @Override
            public String getSessionId() {
                // The client id serves as the session id.
                return ClientIdStore.getClientId();
            }

            @Override
            public long getUserId(Context context) {
                // Falls back to 0 when the account lookup throws.
                long id = 0;
                try {
                    id = BiliAccount.getInstance(context).getMid();
                } catch (Exception e) {
                }
                return id;
            }
        });
    }

    private void registerRoutes() {
        RouteRegistry.register(
                new RouteHandler2("activity://painting/home/") {
                    @Override
                    protected boolean isAllowedHost(String host) {
                        return "h.site.example".equals(host);
                    }

                    @Override
                    protected boolean isAllowedPath(String path, List<String> pathSegs) {
                        // Requires exactly three path segments and an index prefix. For example,
                        // "/ywh/h5/index" passes, while "/ywh/h5/42" is left to the detail
                        // handler.
                        return pathSegs.size() == 3 && (
                                path.startsWith("/ywh/h5/index") || path.startsWith("/ywh/m/index")
                        );
                    }
                });

        RouteRegistry.register(
                new RouteHandler2("activity://painting/detail/") {
                    @Override
                    protected boolean isAllowedHost(String host) {
                        return "www.site.example".equals(host) || "h.site.example".equals(host);
                    }

                    @Override
                    protected boolean isAllowedPath(String path, List<String> pathSegs) {
                        // Accepts /p/m/<number>, or /ywh/h5/<number> other than the index path.
                        // For example, /ywh/h5/42 passes, while /p/m/abc fails the isLong check.
                        return pathSegs.size() == 3 && (
                                path.startsWith("/p/m") || path.startsWith("/ywh/h5") && !path.startsWith("/ywh/h5/index")
                        ) && isLong(pathSegs.get(2));
                    }

                    @Override
                    protected Router.RouteBuilder handle(Router router, String host, List<String> pathSegs, String path, Map<String, String> params) {
                        // The third segment must be numeric: "/p/m/123" opens detail with doc id
                        // 123, and a non-number is rejected by isAllowedPath. The key matches the
                        // one openPaintingDetail sets.
                        return router.withExtra("extro_doc_id", Long.valueOf(pathSegs.get(2)));
                    }
                });

        registerEditorRoute();
    }

    /**
     * True only when the string parses as a signed long. Null, non-digits and values beyond the
     * long range all throw NumberFormatException and return false.
     */
    private static boolean isLong(String s) {
        try {
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void registerEditorRoute() {
        RouteRegistry.register(
                new RouteHandler2("activity://painting/editor/") {
                    @Override
                    protected boolean isAllowedHost(String host) {
                        return "h.site.example".equals(host);
                    }

                    @Override
                    protected boolean isAllowedPath(String path, List<String> pathSegs) {
                        // Exact match, so a trailing slash or an extra segment is rejected.
                        return "/eden/publish".equals(path);
                    }

                    @Override
                    protected Router.RouteBuilder handle(Router router, String host, List<String> pathSegs, String path,
                                                         Map<String, String> params) {
                        // The page type derived from the path by PaintingUtils is passed on as
                        // extra_biz.
                        return router.withExtra("extra_biz", PaintingUtils.pageTypeFromPath(path));
                    }
                });
    }
}
