/*
 * Router action that inspects a web-view URL from the "key_web_view_url" extra and handles known
 * live-site addresses natively instead of loading the page. It returns true when it opened
 * something and false when the caller should handle the URL itself. The checks run in a fixed
 * order: the login redirect, the login gate for operation pages, the routing by prefix, and then
 * the two patterns.
 */
package app.player;

import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveWebViewAction implements Action {
    /**
     * Matches an http or https live-room address whose path is only digits, optionally followed by
     * a query or a fragment; the whole string must match.
     */
    public static final Pattern LIVE_ROOM_URL_PATTERN = Pattern.compile("^https?://live\\.bilibili\\" +
            ".com/\\d+((\\?.*)?|(#.*)?)?$");
    /**
     * The same shape for a user-space address; group 1 captures the numeric id.
     */
    public static final Pattern SPACE_URL_PATTERN = Pattern.compile("^https?://space\\.bilibili\\" +
            ".com/(\\d+)((\\?.*)?|(#.*)?)?$");
    @Override
    public Object act(RouteRequest2 request) {
        return handleWebViewUrl(request);
    }

    public Boolean handleWebViewUrl(RouteRequest2 request) {
        if (request == null || request.context == null || request.extras == null) {
            return false;
        }
        String url = request.extras.getString("key_web_view_url");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Trimming first lets the prefix checks and the anchored patterns accept URLs with
        // surrounding whitespace.
        url = url.trim();
        if (url.startsWith("bilibili://loginWithGoBackUrl")) {
            LiveRoomRoutes.openLogin(request.context, 2336);
            return true;
        }
        // Operation pages need a signed-in account. When signed in, they fall through to the
        // prefix checks below, which route them.
        if (isOperationUrl(url)) {
            if (!BiliAccount.getInstance(request.context).isLoggedIn()) {
                LiveRoomRoutes.openLogin(request.context, 2336);
                return true;
            }
        }
        if (url.startsWith("https://live.bilibili.com/app/area?")
                || url.startsWith("http://live.bilibili.com/app/area?")) {
            Router.getGlobal().withContext(request.context).open(url);
            return true;
        }
        if (url.startsWith("https://live.bilibili.com/live/playground/index/capsule-toy")
                || url.startsWith("http://live.bilibili.com/live/playground/index/capsule-toy")) {
            Router.getGlobal().withContext(request.context).open(url);
            return true;
        }
        if (url.startsWith("https://live.bilibili.com/live/user-center/my-info/operation/gold-seeds")
                || url.startsWith("http://live.bilibili.com/live/user-center/my-info/operation/gold-seeds")) {
            Router.getGlobal().withContext(request.context).open(url);
            return true;
        }
        if (url.startsWith("https://live.bilibili.com/live/user-center/my-info/operation/buy-master")
                || url.startsWith("http://live.bilibili.com/live/user-center/my-info/operation/buy-master")) {
            LiveRoomRoutes.openBuyVip(request.context, null, 0, false);
            return true;
        }

        // For example, a live-room address with path 12345?x=1 matches and is passed to the router
        // unchanged.
        if (LIVE_ROOM_URL_PATTERN.matcher(url).matches()) {
            Router.getGlobal().withContext(request.context).open(url);
            return true;
        }
        // The first match result is not kept, so a second matcher runs find() to read group 1. For
        // example, id 678 becomes an author-space route with mid=678.
        if (SPACE_URL_PATTERN.matcher(url).matches()) {
            Matcher matcher = SPACE_URL_PATTERN.matcher(url);
            if (matcher.find()) {
                try {
                    String openUrl = "activity://main/authorspace/?mid=" + matcher.group(1);
                    Router.getGlobal().withContext(request.context).open(openUrl);
                    return true;
                } catch (Exception e) {
                    // After a routing failure is logged, the method goes on to return false.
                    ErrorLogger2.log(e);
                }
            }
        }

        return false;
    }


    /**
     * The three operation pages, each over http or https; used only for the login gate.
     */
    private boolean isOperationUrl(String url) {
        return url.startsWith("https://live.bilibili.com/live/playground/index/capsule-toy")
                || url.startsWith("http://live.bilibili.com/live/playground/index/capsule-toy")
                || url.startsWith("https://live.bilibili.com/live/user-center/my-info/operation/gold-seeds")
                || url.startsWith("http://live.bilibili.com/live/user-center/my-info/operation/gold-seeds")
                || url.startsWith("https://live.bilibili.com/live/user-center/my-info/operation/buy-master")
                || url.startsWith("http://live.bilibili.com/live/user-center/my-info/operation/buy-master");
    }
}
