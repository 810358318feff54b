package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 web engine SDK's (Tencent TBS) cookie manager. With no X5 core, pages run on
 * the system WebView, so the cookies are the system cookie manager's.
 */
public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    private static android.webkit.CookieManager system() {
        return android.webkit.CookieManager.getInstance();
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        system().removeSessionCookies(callback);
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        system().removeAllCookies(callback);
    }

    public void removeSessionCookie() {
        system().removeSessionCookies(null);
    }

    public void removeAllCookie() {
        system().removeAllCookies(null);
    }

    public void flush() {
        system().flush();
    }

    /** The third argument is an option of the X5 core; the system manager stores the cookie as given. */
    public void setCookie(String url, String value, boolean option) {
        system().setCookie(url, value);
    }

    public boolean hasCookies() {
        return system().hasCookies();
    }

    public void setAcceptCookie(boolean accept) {
        system().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        system().setAcceptThirdPartyCookies(webView.getView(), accept);
    }
}
