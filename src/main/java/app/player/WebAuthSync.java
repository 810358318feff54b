package app.player;

import android.content.Context;
import android.webkit.CookieManager;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.LoginInfo;

/**
 * Hands the signed-in session's cookies to the web views, and takes them away on sign-out.
 */
public class WebAuthSync {

    /** Sets each cookie of the session on each of its domains. */
    public static void syncCookies(Context context) {
        LoginInfo info = BiliAccount.get(context).getSessionInfo();
        if (info == null || info.cookieInfo == null || info.domains == null) {
            return;
        }
        CookieManager manager = CookieManager.getInstance();
        for (String domain : info.domains) {
            for (LoginInfo.Cookie cookie : info.cookieInfo) {
                String value = cookie.name + "=" + cookie.value + "; Domain=" + domain + "; Path=/"
                        + (cookie.httpOnly == 1 ? "; HttpOnly" : "");
                manager.setCookie(domain, value);
            }
        }
    }

    /** Writes the cookies set so far to storage, for the web pages of this process. */
    public static void syncWebCookies(Context context) {
        CookieManager.getInstance().flush();
    }

    public static void clearCookies(Context context) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }
}
