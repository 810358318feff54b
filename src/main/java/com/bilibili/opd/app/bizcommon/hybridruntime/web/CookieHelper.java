/*
 * Does the same job as the other cookie helper, but calls the platform's android.webkit
 * CookieManager and CookieSyncManager directly. A lazily created singleton keeps the application
 * context. setCookie enables acceptance, writes "key=value;path=/;domain=host" for three fixed
 * hosts, then flushes. Any exception is logged, and it is also reported only when its stack trace
 * names a missing package or a WebView that cannot be loaded.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.player.ErrorReporter2;

public class CookieHelper {
    @Nullable
    private static volatile CookieHelper instance = null;
    private Context appContext;

    private CookieHelper(Context context) {
        super();
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: only the first call ever locks and builds, and it keeps the
     * application context of that first caller.
     */
    public static CookieHelper getInstance(Context context) {
        if(CookieHelper.instance == null) {
            Class lock = CookieHelper.class;
            synchronized(lock) {
                if(CookieHelper.instance == null) {
                    CookieHelper.instance = new CookieHelper(context);
                }
            }
        }

        return CookieHelper.instance;
    }

    public void setCookie(String key, String value) {
        // Null or empty keys are ignored. A null value is written as an empty value, for example
        // "k=".
        if(!TextUtils.isEmpty(key)) {
            if(value == null) {
                value = "";
            }

            try {

                CookieManager cookieManager = CookieManager.getInstance();
                // Acceptance is switched on before writing, so a cookie set while acceptance is
                // off is not left pending.
                this.setAcceptCookies(true);
                cookieManager.setCookie("mall.site.example", key + "=" + value + ";path=/;domain=mall.site.example");
                cookieManager.setCookie("show.site.example", key + "=" + value + ";path=/;domain=show.site.example");
                cookieManager.setCookie("comic.site.example", key + "=" + value + ";path=/;domain=comic.site.example");
                // Persists all three cookies after the writes.
                this.flushCookies();
            }
            catch(Exception e) {

                String errorText = e.getCause() == null ? e.toString() : e.getCause().toString();
                Log.e("KFCWebView", errorText);


                // Only failures caused by a missing or broken WebView are reported
                errorText = Log.getStackTraceString(e);
                // Matching on the full trace text lets the check find these failures even when
                // they are wrapped as causes.
                if(errorText.contains("android.content.pm.PackageManager$NameNotFoundException")
                        || errorText.contains("java.lang.RuntimeException: Cannot load WebView")
                        || errorText.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }

    public void setAcceptCookies(boolean accept) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // Releases below API 20 get a CookieSyncManager created before CookieManager is
            // touched, as the platform requires there.
            CookieSyncManager.createInstance(this.appContext);
        }

        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void flushCookies() {
        // CookieManager.flush exists from API 21. Older releases sync through the
        // CookieSyncManager singleton, which createInstance returns.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        }
        else {
            CookieSyncManager.createInstance(this.appContext).sync();
        }
    }
}
