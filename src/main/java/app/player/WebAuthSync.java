package app.player;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.LoginInfo;
import com.bilibili.lib.account.subscribe.Topic;

/**
 * Hands the signed-in session's cookies to the web views, and takes them away on sign-out.
 */
public class WebAuthSync {

    /** Keeps the web views' cookies with the account from now on: set on sign-in, cleared on sign-out. */
    public static void register(Application application) {
        BiliAccount.get(application).subscribe(topic -> {
            if (topic == Topic.SIGN_IN) {
                syncCookies(application);
                syncWebCookies(application);
            } else {
                clearCookies(application);
            }
        }, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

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
