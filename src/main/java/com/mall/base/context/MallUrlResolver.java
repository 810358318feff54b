/*
 * Rewrites and inspects URLs so web pages can be opened as in-app mall routes. toMallUrl rewrites
 * in a fixed order: configured urlMaps prefixes first, then a wbtype=1 passthrough, then an empty
 * path sent to home, then MallRouter's alias map, and finally wrapping in the "web" route with the
 * original URL as its "url" parameter. convertShowUrl does the same kind of rewrite for one show
 * host. appendParamIfMissingRoute and applyThemeToUrl use MallRouter.getBaseUrl and isWebPath to
 * reach inside a web-route URL and work on its inner "url" value. Everything reads the MallContext
 * singleton, and the alias step finds nothing until MallRouter.initRouter has filled the map.
 */
package com.mall.base.context;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.HybridRoute;
import app.player.ThemeHelper;
import app.player.ThemePreferences;

import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebUrlHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MallUrlResolver {
    /**
     * 通过路由打开url
     *
     * @param activity activity，用于启动activity
     */
    public static void openByRouter(Activity activity, String url) {
        // A null or finishing activity, or an empty url, opens nothing.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String byRouter = uri.getQueryParameter("byRouter");
        //只有byRouter=1才通过路由启动
        if (TextUtils.isEmpty(byRouter) || !"1".equals(byRouter)) {
            return;
        }
        // Because byRouter=1 passed the check, the name set holds at least that key. Each
        // parameter is copied into the Bundle as a string, and a repeated name keeps only its
        // first value.
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        if (queryParameterNames != null && queryParameterNames.size() > 0) {
            Bundle bundle = new Bundle();
            for (String key : queryParameterNames) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
            Router.getGlobal()
                    .withContext(activity)
                    .withExtras(bundle)
                    .open(uri.toString());
        }
    }

    /**
     * Uri is immutable, so each append rebuilds it. Names come from a set and values from
     * getQueryParameter, so a repeated parameter is copied once with its first value, after any
     * query `to` already has.
     */
    private static Uri appendQueryParams(Uri from, Uri to) {
        for (String name : from.getQueryParameterNames()) {
            String value = from.getQueryParameter(name);
            to = to.buildUpon().appendQueryParameter(name, value)
                    .build();
        }
        return to;
    }

    public static String toMallUrl(String url) {
        if (url == null) {
            return url;
        }
        // With no route table map, no rewrite can be checked, so the url is returned unchanged.
        Map<String, HybridRoute> routeMap = MallContext.getInstance().getRouteTable().getRoutes();
        if (routeMap == null) {
            return url;
        }
        Uri realUri = Uri.parse(url);
        List<UrlMapBean> urlMaps = MallContext.getInstance().createRouter().getConfig().getList("urlMaps", UrlMapBean.class);
        if (urlMaps != null) {
            for (int i = 0; i < urlMaps.size(); i++) {
                UrlMapBean item = urlMaps.get(i);
                if (item != null) {
                    String sourceUrl = item.getSourceUrl();
                    String targetUrl = item.getTargetUrl();
                    if (targetUrl != null && sourceUrl != null) {
                        Uri targetUri = Uri.parse(targetUrl);
                        Uri sourceUri = Uri.parse(sourceUrl);
                        if (url.startsWith(sourceUrl)) {
                            if (routeMap.get(targetUri.getHost() + targetUri.getPath()) != null) {
                                url = realUri.getQuery() == null ? targetUrl : targetUrl + "?" + realUri.getQuery();
                                return url;
                            }
                        }
                    }
                }
            }
        }

        // Checked only after urlMaps, so a configured mapping still applies to wbtype=1 URLs.
        if (realUri.getQueryParameter("wbtype") != null && "1".equals(realUri.getQueryParameter("wbtype"))) {
            return url;
        }
        Uri mallUri;
        if (TextUtils.isEmpty(realUri.getPath())) {
            mallUri = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .path("home")
                    .encodedQuery(TextUtils.isEmpty(realUri.getEncodedQuery()) ? "type=2" : "type=2&" + realUri.getEncodedQuery())
                    .fragment(realUri.getFragment())
                    .build();
            return mallUri.toString();
        }
        String path = realUri.getPath();
        // Lower-casing and stripping the extension make "/Calendar.html" match the alias key
        // "/calendar".
        String plainPath = path.toLowerCase(Locale.US);
        plainPath = stripExtension(plainPath);
        if (MallRouter.getPathMap().containsKey(plainPath)) {
            mallUri = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .build();
            // The templated alias gets orderId from the query. "/orderdetail?orderId=5" becomes
            // ".../order/detail/5?orderId=5", because appendQueryParams then copies every query
            // parameter as well.
            if (MallRouter.getPathMap().get(plainPath).equals("order/detail/{orderId}")) {
                mallUri = Uri.parse(mallUri.toString() + "/order/detail/" + realUri.getQueryParameter("orderId"));
            } else {
                mallUri = mallUri.buildUpon().path(MallRouter.getPathMap().get(plainPath))
                        .build();
            }
            // The original query and fragment are carried onto the mapped route.
            mallUri = appendQueryParams(realUri, mallUri);
            mallUri = mallUri.buildUpon()
                    .fragment(realUri.getFragment())
                    .build();
            url = mallUri.toString();
        } else {
            // Any other path wraps the whole original url, encoded, as the "url" parameter of the
            // web route.
            mallUri = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .path("web")
                    .appendQueryParameter("url", url)
                    .build();
            url = mallUri.toString();
        }
        return url;
    }

    /**
     * 把会展相关的地址转换成商城专属地址
     */
    public static String convertShowUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = "";
        String host = "";
        if (uri != null) {
            scheme = uri.getScheme();
            host = uri.getHost();
        }
        // Only schemes starting with "http" and a host exactly equal to "show.example" are
        // rewritten. Subdomains that isShowUrl accepts fall through here unchanged.
        if (TextUtils.isEmpty(scheme) || !scheme.startsWith("http") || !"show.example".equals(host)) {
            return url;
        }
        String wbtype = uri.getQueryParameter("wbtype");
        /*H5直接通过Mall的browser打开*/
        if (wbtype != null && "1".equals(wbtype)) {
            // wbtype=1 skips mall routing. The whole original url is encoded into the browser
            // scheme's url parameter.
            url = "mainapp://browser?url=" + Uri.encode(url);
            return url;
        }
        String path = uri.getPath();
        // Only the paths of these two constants are compared, so http and https inputs match alike
        // and their queries are ignored.
        Uri showHomeUri = Uri.parse("http://show.example/m/platform/home.html?noTitleBar=1");
        Uri showHomeCosUri = Uri.parse("https://show.example/m/platform/coshome.html?noTitleBar=1");
        Uri mallUri = null;
        // The home path maps to show/home with tab=0 and copies night if present. The cos home
        // path maps to tab=1. Any other show path is wrapped in the web route.
        if (showHomeUri.getPath().equals(path)) {
            //会展首页
            Uri.Builder builder = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .path("show/home")
                    .appendQueryParameter("tab", "0");
            if (uri.getQueryParameter("night") != null) {
                builder.appendQueryParameter("night", uri.getQueryParameter("night"));
            }
            mallUri = builder
                    .appendQueryParameter("nightStyle", ThemePreferences.isLightTheme(MallContext.getInstance().getApplication()) + "")
                    .appendQueryParameter("url", url)
                    .build();
        } else if (showHomeCosUri.getPath().equals(path)) {
            //会展首页
            mallUri = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .path("show/home")
                    .appendQueryParameter("tab", "1")
                    .appendQueryParameter("nightStyle", ThemePreferences.isLightTheme(MallContext.getInstance().getApplication()) + "")
                    .appendQueryParameter("url", url)
                    .build();
        } else {
            mallUri = new Uri.Builder()
                    .authority(MallContext.getInstance().getHost())
                    .scheme(MallContext.getInstance().getRouteTable().getScheme())
                    .path("web")
                    .appendQueryParameter("url", url)
                    .build();
        }
        url = mallUri.toString();
        return url;
    }

    /**
     * uri是否缺少param，如果不存在才加上这个param，否则不加上param
     *
     * @param url  source url
     * @param key  key of param
     * @param value value of param
     */
    public static String appendParamIfMissingRoute(String url, String key, String value) {
        // Any empty argument returns the url unchanged.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return url;
        }
        if (url.startsWith(MallRouter.getBaseUrl())) {
            Uri source = Uri.parse(url);
            if (MallRouter.isWebPath(source.getPath())) {
                // With no url parameter this is null, appendQueryParamIfEmpty returns null, and
                // replaceQueryParam then returns the wrapper unchanged.
                String paramValue = Uri.parse(url).getQueryParameter("url");
                paramValue = appendQueryParamIfEmpty(paramValue, key, value);
                return replaceQueryParam(url, "url", paramValue);
            } else {
                return appendQueryParamIfEmpty(url, key, value);
            }
        } else if (isShowUrl(url) || isMallUrl(url)) {
            return appendQueryParamIfEmpty(url, key, value);
        }
        return url;
    }

    /**
     * 为url添加query参数，如果该参数存在，则不添加
     */
    public static String appendQueryParamIfEmpty(String uri, String key, String value) {
        // A key that is present but empty counts as missing, so "?k=" gets a second k appended
        // rather than replaced.
        if (!TextUtils.isEmpty(uri) && TextUtils.isEmpty(Uri.parse(uri).getQueryParameter(key))) {
            return Uri.parse(uri).buildUpon().appendQueryParameter(key, value).build().toString();
        }
        return uri;
    }

    /**
     * 替换query字符串，并且维持query的顺序不变
     */
    public static String replaceQueryParam(String uri, String key, String value) {
        // Parameters are rebuilt in first-seen order, and only the value for key is swapped. A
        // repeated name becomes one entry with its first value, and a key not already present is
        // not added. clearQuery keeps the fragment.
        if(TextUtils.isEmpty(uri) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return uri;

        Uri q = Uri.parse(uri);
        if(q.getQueryParameterNames() != null){
            Uri n = Uri.parse(uri).buildUpon().clearQuery().build();
            for (String name: q.getQueryParameterNames()) {
                String pvalue = q.getQueryParameter(name);
                if(name.equals(key)) {
                   n = n.buildUpon().appendQueryParameter(name, value).build();
                }
                else {
                    n = n.buildUpon().appendQueryParameter(name, pvalue).build();
                }
            }
            uri = n.toString();
        }

        return uri;
    }

    /**
     * Cuts at the last dot anywhere in the path, so "/index.html" becomes "/index". A path with no
     * dot is returned as is.
     */
    private static String stripExtension(String plainPath) {
        if (!TextUtils.isEmpty(plainPath) && plainPath.contains(".")) {
            plainPath = plainPath.substring(0, plainPath.lastIndexOf('.'));
        }
        return plainPath;
    }

    /**
     * 判断url是不是会展的URL
     */
    public static boolean isShowUrl(String url) {
        boolean result = false;
        // The "http" prefix check ignores case. The host must equal either domain or be a
        // subdomain of it.
        if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && (isHostOf(host, "show.example") || isHostOf(host, "uat-show.example"))) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isMallUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host) && (isHostOf(host, "mall.example")|| isHostOf(host, "uat-mall.example"))) {
                result = true;
            }
        }
        return result;

    }

    /**
     * The "." prefix means "m.show.example" matches while "xshow.example" does not.
     */
    private static boolean isHostOf(String host, String domain) {
        String h = host.toLowerCase(Locale.US);
        return h.equals(domain) || h.endsWith("." + domain);
    }

    /**
     * True for mall or show http URLs and for the web route under the base URL. Other in-app
     * routes give false.
     */
    public static boolean isMallRoute(String url) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(url)) {
            if (isMallUrl(url) || isShowUrl(url)) {
                isValid = true;
            } else if (url.startsWith(MallRouter.getBaseUrl())) {
                Uri source = Uri.parse(url);
                if (MallRouter.isWebPath(source.getPath())) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * 给商城和会展的url传入themeType参数
     */
    public static String applyThemeToUrl(String url) {
        // Non-route input gives null. A web-route URL is replaced by its inner url, so the result
        // is the inner page with themeType added. If that parameter is missing the result is null.
        if (!isMallRoute(url)) {
            url = null;
        } else {
            if (url.startsWith(MallRouter.getBaseUrl())) {
                Uri source = Uri.parse(url);
                if (MallRouter.isWebPath(source.getPath()) && source.isHierarchical()) {
                    url = source.getQueryParameter("url");
                }
            }
            if (!TextUtils.isEmpty(url)) {
                int theme = ThemeHelper.getThemeId(MallContext.getInstance().getApplication());
                url = WebUrlHelper.addQueryParameter(url, "themeType", theme + "");
            }
        }
        return url;
    }

    /**
     * 示例：a/b/#/tab/home与a/b/#/tab/home?type=2的path是相同的
     */
    public static boolean isSameUrlPath(String url1, String url2) {
        // Only scheme, host and path are compared, so query and fragment are ignored. Trailing
        // slashes are evened out, so "/a" equals "/a/".
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2)) {
            return false;
        }
        Uri uri1 = Uri.parse(url1);
        Uri uri2 = Uri.parse(url2);
        String scheme1 = uri1.getScheme();
        String scheme2 = uri2.getScheme();
        if (!TextUtils.equals(scheme1, scheme2)) {
            return false;
        }
        String host1 = uri1.getHost();
        String host2 = uri2.getHost();
        if (!TextUtils.equals(host1, host2)) {
            return false;
        }
        String path1 = uri1.getPath();
        String path2 = uri2.getPath();
        path1 = ensureTrailingSlash(path1);
        path2 = ensureTrailingSlash(path2);
        if (!TextUtils.equals(path1, path2)) {
            return false;
        }
        return true;
    }

    /**
     * An empty path becomes null, so two URLs that both lack a path compare equal.
     */
    private static String ensureTrailingSlash(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        String origin = input.trim();
        if (!origin.endsWith("/")) {
            origin = origin + "/";
        }
        return origin;
    }

    /**
     * Trims whitespace, then removes only one trailing slash, so "a//" becomes "a/".
     */
    @Nullable
    public static String trimTrailingSlash(@Nullable String s) {
        if (s == null) {
            return null;
        }
        String origin = s.trim();
        if (origin.endsWith("/")) {
            origin = origin.substring(0, origin.length() - 1);
        }
        return origin;
    }
}
