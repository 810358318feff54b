/*
 * Maps URI host-plus-path prefixes to HybridRoute targets and rewrites matching Intents to launch
 * them. registerRoute compiles a pattern such as video/{id} into a lowercase key and an ordered
 * list of parameter names. Routes can also be queued with addPendingRoutes and registered by
 * flushPendingRoutes; lookups wait until that queue drains. convertIntent resolves an Intent's
 * data URI to the longest registered prefix, copies trailing path segments into query parameters
 * and sets extras and the target component.
 */
package app.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Pair;

import com.bilibili.commons.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.android.log.BLog;

/**
 * 路由表，用来映射某个路由到指定Activity或者Fragment
 */
public final class HybridRouter {
    // 路由表，包含path和对应的route
    private HashMap<String, HybridRoute> routes = new HashMap<>(16);

    // 待处理路由
    private ArrayList<Pair<String, HybridRoute>> pendingRoutes = new ArrayList<>(16);
    // 等待处理队列大小，运行时会逐个处理
    private AtomicInteger pendingCount = new AtomicInteger(0);
    // 路由默认host
    private String defaultHost;
    // 协议字串
    private String scheme;

    // 只能在创建的时候传入参数
    public HybridRouter(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Routes registered without a target get this value as their fragment name, which
     * convertIntent passes to ComponentName as a class name; empty values throw.
     */
    public HybridRouter setDefaultHost(String host) {
        if (TextUtils.isEmpty(host)) {
            throw new IllegalArgumentException("default page host can not be null");
        }

        defaultHost = host;
        return this;
    }

    @SafeVarargs
    public final void addPendingRoutes(Pair<String, HybridRoute>... routes) {
        // The count rises before the routes are queued, so lookupRoute is already waiting;
        // flushPendingRoutes lowers it once per registered route.
        pendingCount.getAndAdd(routes.length);
        pendingRoutes.addAll(Arrays.asList(routes));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void flushPendingRoutes() {
        for (Pair<String, HybridRoute> route: pendingRoutes) {
            registerRoute(route.first, route.second);
            pendingCount.getAndDecrement();
        }
        pendingRoutes.clear();
    }

    public HybridRouter registerRoute(String path, HybridRoute hybridRoute) {
        if (StringUtils.isEmpty(path) || hybridRoute == null) {
            BLog.e("kfc_schemaregistry", "register register error, illegal argument!");
            return this;
        }

        // 如果end target为空，为其添加一个默认的实体
        if (StringUtils.isEmpty(hybridRoute.getFragmentName()) && hybridRoute.getActivityClass() == null) {
            // A route with no fragment name and no activity class takes the default host, so
            // setDefaultHost must be called first or this throws.
            if (StringUtils.isEmpty(defaultHost)) {
                throw new IllegalArgumentException("default page host can not be null");
            }
            hybridRoute.setFragmentName(defaultHost);
        }

        char[] charArray = path.toCharArray();
        // 保存参数位置，最多支持10个参数
        // 并不支持正则表达式
        int[] index = new int[22];
        // Slot 0 holds the key start, slot 1 the key end, and each parameter a start/end pair in
        // slots 2..21, so at most 10 fit; -1 marks unused slots.
        Arrays.fill(index, -1);

        index[0] = 0;
        // p is the next free slot; it stays 1 until the first '{', which limits lowercasing to the
        // key part.
        for (int i = 0, p = 1; i < charArray.length; i++) {
            if (p > 21) {
                throw new RuntimeException("do not support > 10 path param now");
            }
            if (charArray[i] == ':') {
                throw new RuntimeException(path + " should not contain schema");
            }
            // 第一个参数之前的部分转化为小写
            if (charArray[i] >= 'A' && charArray[i] <= 'Z' && p == 1) {
                charArray[i] += 32;
            }

            if (charArray[i] == '{') {
                // On the first '{' the key ends two characters back, skipping the '/' that must
                // precede it: in video/{id} the brace is at 6, so the key spans 0..4, which is
                // video.
                if (p == 1) {
                    if (charArray[i - 1] != '/')    {
                        throw new RuntimeException(path + " is invalid in index of " + i);
                    }
                    // 第一个参数前必须是‘/’，否则为error path
                    index[p] = i - 2;
                    p++;
                }
                // 记录参数名的起始位置
                index[p] = i + 1;
                p++;
            }

            if (charArray[i] == '}') {
                // A name ends just before '}', so {id} at positions 6..9 records 7 and 8, the
                // letters id.
                index[p++] = i - 1;
            }
        }

        // 该url不需要截取，直接作为全路径匹配使用
        if (index[1] < 0) {
            // With no parameter the whole path is the key, minus one trailing '/'; a path that is
            // only '/' leaves slot 1 at -1, and nothing is stored.
            if (charArray[charArray.length - 1] == '/' && charArray.length > 1) {
                index[1] = charArray.length - 2;
            } else if (charArray[charArray.length - 1] != '/') {
                index[1] = charArray.length - 1;
            }
        }

        // 保存path到route table
        if (index[0] >= 0 && index[1] >= 0) {
            String group = String.copyValueOf(
                    charArray, index[0], index[1] - index[0] + 1);
            // The same key twice throws, so patterns that differ only after the first '{' or in
            // letter case collide, such as video/{id} and Video/{aid}.
            if (routes.put(group, hybridRoute) != null) {
                throw new RuntimeException(path + " has added twice");
            }
        }

        // 保存可能的params name到路由实体
        for (int i = 1; i <= 10; i++) {
            // Names keep their case and are added in pattern order, which extractPathParams relies
            // on.
            if (index[i * 2] >= 0 && index[i * 2 + 1] >= 0) {
                String paramName = String.copyValueOf(
                        charArray, index[i * 2], index[i * 2 + 1] - index[i * 2] + 1);
                hybridRoute.addPathParam(paramName);
            }
        }

        return this;
    }

    /**
     * 找到处理统一资源标识符的hybridroute
     */
    public HybridRoute resolveRoute(Uri uri) {
        if (uri != null && uri.isHierarchical()) {
            return matchRoute(uri.getHost(), uri.getPath(), uri.getPathSegments());
        }
        return null;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @VisibleForTesting
    public HybridRoute matchRoute(String host, String path, List<String> pathSegments) {
        HybridRoute matchRoute;
        // A URI without path segments never matches, even when its host alone is registered.
        if (!StringUtils.isEmpty(host) && pathSegments != null && !pathSegments.isEmpty()) {
            String matchPath = host + (StringUtils.isEmpty(path) ? "" : path);

            matchRoute = lookupRoute(matchPath);
            if (matchRoute == null) {
                // Tries the longest prefix first and drops one trailing segment per step: for host
                // video and path /123/comments, video/123/comments and video/123 miss, then video
                // finds route video/{id}. A segment not found past index 0 ends the search with
                // null.
                for (int index = pathSegments.size() - 1; index >= 0; index--) {
                    int dividerIndex = matchPath.lastIndexOf("/" + pathSegments.get(index));
                    if (dividerIndex > 0) {
                        matchPath = matchPath.substring(0, dividerIndex);
                        matchRoute = lookupRoute(matchPath);
                        if (matchRoute != null) {
                            break;
                        }
                    } else {
                        return null;
                    }
                }
            }
        } else {
            matchRoute = null;
        }
        return matchRoute;
    }

    public HybridRoute lookupRoute(String path) {
        // 等待待处理路由注册完成
        while (!pendingCount.compareAndSet(0, 0)) {
            if (TextUtils.isEmpty(path)) {
                return null;
            }
        }

        // Keys were stored lowercase, so matching ignores case; a trailing '/' gets a second try
        // with it removed.
        path = path.toLowerCase();
        HybridRoute desRoute = routes.get(path);
        if (desRoute == null && path.endsWith("/")) {
            desRoute = routes.get(path.substring(0, path.length() - 1));
        }
        return desRoute;
    }

    public HybridRoute resolveRoute(Intent intent) {
        HybridRoute route = null;

        Uri source = intent == null ? null : intent.getData();
        if (source != null) {
            route = resolveRoute(source);
        }

        return route;
    }

    /**
     * @return 是否是Hybrid的Intent
     */
    public boolean convertIntent(Intent intent, Context context) {
        boolean handled = false;
        if (intent == null) {
            return false;
        }
        HybridRoute source = resolveRoute(intent);
        if (source != null) {
            if (!source.getPathParams().isEmpty()) {
                attachPathParams(intent, source);
            }
            intent.putExtra("_login", source.isLoginRequired());
            // 标记该intent已经过转换
            intent.putExtra("_converted", true);
            // _fragment gets the route's path, not its fragment name. The component is set only
            // when the Intent has none, and only then is _componentset added.
            if (!TextUtils.isEmpty(source.getPath())) {
                intent.putExtra("_fragment", source.getPath());
            }

            final Class<? extends Activity> activityClass = source.getActivityClass();
            final String fragmentName = source.getFragmentName();
            if (intent.getComponent() == null) {
                if (activityClass != null) {
                    intent.setClass(context, activityClass);
                } else if (fragmentName != null) {
                    intent.setComponent(new ComponentName(context, fragmentName));
                }

                intent.putExtra("_componentset", true);
            }

            handled = true;
        }

        return handled;
    }

    private void attachPathParams(Intent intent, HybridRoute source) {
        Uri curUri = intent.getData();
        Set<String> queryNames = curUri.getQueryParameterNames();
        // If the query already names any path parameter, the URI is left untouched, so explicit
        // query values win.
        for (String name : queryNames) {
            if (source.getPathParams().contains(name)) {
                BLog.d("kfc_schemaregistry", "params in path has write in query : " + name);
                return;
            }
        }

        Map<String, String> params = extractPathParams(curUri.getPath(), source);

        if (params == null || params.isEmpty()) {
            return;
        }

        Uri.Builder newUriBuilder = curUri.buildUpon();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            newUriBuilder.appendQueryParameter(key, params.get(key));
        }
        intent.setData(newUriBuilder.build());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @VisibleForTesting
    public Map<String, String> extractPathParams(String path, HybridRoute route) {
        if (path == null) {
            return null;
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] pathSegments = path.split("/");
        List<String> paramsKeys = route.getPathParams();
        Map<String, String> paramsPairs = new HashMap<>(8);
        // Fewer segments than names gives an empty map, which attachPathParams treats as nothing
        // to add; a null path gives null.
        if (pathSegments.length < paramsKeys.size()) {
            return paramsPairs;
        }
        for (int i = 0; i < paramsKeys.size(); i++) {
            // Values are the last segments: /123 splits into an empty segment and 123, so the
            // single name id gets 123.
            paramsPairs.put(paramsKeys.get(i), pathSegments[pathSegments.length - paramsKeys.size() + i]);
        }

        return paramsPairs;
    }

    public boolean isRouteTableEmpty() {
        return routes == null || routes.isEmpty();
    }

    public Map<String, HybridRoute> getRoutes() {
        return new HashMap<>(routes);
    }

    public String getScheme() {
        return this.scheme;
    }
}
