/*
 * Writes one name/value cookie for three fixed hosts into the cookie store reached through
 * BiliCookieManager, and flushes it to storage. A single lazily created instance holds the
 * application context, which the older-release branches pass to CookieSyncManagerWrapper.
 * setCookie turns cookie acceptance on, writes all three cookies, then calls flushCookies.
 * setAcceptCookies and flushCookies each pick a path by API level. A failure is logged, and it is
 * also reported only when its stack trace points at a missing or unloadable WebView.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import app.player.ErrorReporter2;

import com.bilibili.app.comm.hybrid.BiliCookieManager;
import com.bilibili.app.comm.hybrid.CookieSyncManagerWrapper;

public class BhCookieHelper {
    /**
     * Volatile so that the unlocked first check in getInstance never sees a partly built instance.
     */
    @Nullable
    private static volatile BhCookieHelper instance = null;
    private Context appContext;

    private BhCookieHelper(Context context) {
        super();
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two racing threads from each creating one. The first caller's context wins,
     * and contexts passed later are ignored.
     */
    public static BhCookieHelper getInstance(Context context) {
        if(BhCookieHelper.instance == null) {
            Class lock = BhCookieHelper.class;
            synchronized(lock) {
                if(BhCookieHelper.instance == null) {
                    BhCookieHelper.instance = new BhCookieHelper(context);
                }
            }
        }

        return BhCookieHelper.instance;
    }

    public void setCookie(String key, String value) {
        // A null or empty key writes nothing. A null value becomes empty, so key "k" with a null
        // value writes "k=;path=/;domain=mall.site.example" and the same for the other two hosts.
        if(!TextUtils.isEmpty(key)) {
            if(value == null) {
                value = "";
            }

            try {
                BiliCookieManager biliCookieManager = BiliCookieManager.getCookieManager();
                // Acceptance is enabled, and on old releases the sync-manager wrapper is created,
                // before any of the three writes.
                this.setAcceptCookies(true);
                biliCookieManager.setCookie("mall.site.example", key + "=" + value + ";path=/;domain=mall.site.example");
                biliCookieManager.setCookie("show.site.example", key + "=" + value + ";path=/;domain=show.site.example");
                biliCookieManager.setCookie("comic.site.example", key + "=" + value + ";path=/;domain=comic.site.example");
                // Runs once, after all three writes, so they are persisted together.
                this.flushCookies();
            }
            catch(Exception e) {

                // The cause's text is logged when there is one, otherwise the exception's own
                // text.
                String errorText = e.getCause() == null ? e.toString() : e.getCause().toString();
                Log.e("KFCWebView", errorText);

                // Only failures caused by a missing or broken WebView are reported
                errorText = Log.getStackTraceString(e);
                // The whole trace text is searched, so a match inside a nested "Caused by" section
                // also counts.
                if(errorText.contains("android.content.pm.PackageManager$NameNotFoundException")
                        || errorText.contains("java.lang.RuntimeException: Cannot load WebView")
                        || errorText.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                    ErrorReporter2.report(e);
                }
            }
        }
    }

    public void setAcceptCookies(boolean accept) {
        // Below API 20 the wrapper instance is obtained for the application context before the
        // cookie manager is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            CookieSyncManagerWrapper.getInstance(this.appContext);
        }

        BiliCookieManager.getCookieManager().setAcceptCookie(accept);
    }

    public void flushCookies() {
        // API 21 and later flush through the cookie manager, and older releases sync through the
        // wrapper instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BiliCookieManager.getCookieManager().flush();
        }
        else {
            CookieSyncManagerWrapper.getInstance(this.appContext).sync();
        }
    }
}
