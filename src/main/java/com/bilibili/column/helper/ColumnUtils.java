/*
 * Gathers stateless Android helpers for the column screens: unit conversion and screen metrics,
 * URL and host checks, whitespace trimming, status and top bar heights, process and service
 * checks, and resource lookups through the application context. The preload methods drive
 * WebViewPreloadService through startService intents that carry an action string and extras.
 * Failures in the service and reflection paths are reported or logged instead of thrown.
 */
package com.bilibili.column.helper;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.WebView;

import app.player.ColumnResources;
import app.player.DefaultUserAgent;
import app.player.ErrorReporter2;

import com.bilibili.base.BiliContext;
import com.bilibili.column.base.ColumnApplication;
import com.bilibili.column.base.UrlConstants;
import com.bilibili.column.web.ColumnWebView;
import com.bilibili.preload.WebViewPreloadService;

import java.lang.reflect.Field;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ColumnUtils {

    public static final int sdkVersion = Build.VERSION.SDK_INT;

    public static String formatNumber(long number) {
        // Delegates to RelativeDateFormatter with the application from BiliContext, so callers
        // need no Context.
        return RelativeDateFormatter.formatRelativeTime(BiliContext.getApplication(), number);
    }

    public static String formatNumberWithUnit(long number) {
        return RelativeDateFormatter.formatRelativeTimeAlt(BiliContext.getApplication(), number);
    }

    public static String toAbsoluteUrl(String url) {
        // Null or empty input gives null. A string that already starts with the scheme constant is
        // returned unchanged, and any other string gets httpsPrefix prepended.
        if (TextUtils.isEmpty(url)) return null;
        else if (!url.startsWith(UrlConstants.ProtocolPrefixes.httpScheme)) {
            return UrlConstants.ProtocolPrefixes.httpsPrefix + url;
        } else {
            return url;
        }
    }

    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds half up for positive values: 14sp at a scaledDensity
        // of 2.75 is 38.5, giving 39.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int dpToPx(Context context, int dpValue) {
        // The cast truncates with no rounding: 10dp at a density of 2.75 is 27.5, giving 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds the same way as spToPx: 75px at a density of 2.75 is about 27.27, giving 27.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(@NonNull Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void scrollWebViewToTop(WebView webView) {
        if (webView != null) {
            // Animates the "scrollY" property from the current offset to 0 over 500 ms, so the
            // view scrolls smoothly instead of jumping.
            ObjectAnimator animator = ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0)
                    .setDuration(500);
            animator.start();
        }
    }

    public static boolean isWhitelistedHost(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // find accepts a match anywhere in the host, so only the pattern itself decides whether
        // the match is anchored.
        return DefaultUserAgent.HOST_PATTERN.matcher(host).find();
    }

    public static void startPreloadService(@NonNull Context context, Bundle bundle) {
        /*
         * start preload service
         */
        try {
            Intent intent = new Intent(context, WebViewPreloadService.class);
            // All bundle extras are copied onto the intent before the action is set; any exception
            // from building or starting the intent is reported, not thrown.
            intent.putExtras(bundle);
            intent.setAction("action_preload_by_urls");
            context.startService(intent);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    public static void registerPreloadUrlPrefix(Context context) {
        /*
         * first start WebViewPreloadService
         */
        if (!isServiceRunning(context, WebViewPreloadService.class.getName())) {
            // This runs only when the service isn't already running: first a plain start, then a
            // second intent with the register action carrying the URL prefix and the ColumnWebView
            // class. If the service is already running, nothing is registered again.
            try {
                context.startService(new Intent(context, WebViewPreloadService.class));
                // register the url prefix to tell WebViewPreloadService which url webview can preload
                Intent intent = new Intent(context, WebViewPreloadService.class);
                intent.putExtra("extra_key_url_prefix", "https://www.articles.example/read/app/");
                intent.putExtra("extra_key_webview_class", ColumnWebView.class);
                intent.setAction("action_register_url");
                context.startService(intent);
            } catch (Exception e) {
                BLog.e("ColumnUtils", e.getMessage());
            }
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 30 running services and matches them by class name; a null or
        // empty list gives false. On newer Android versions, getRunningServices reports only the
        // caller's own services.
        List<ActivityManager.RunningServiceInfo> runningServiceInfoList = activityManager.getRunningServices(30);
        if (runningServiceInfoList == null || runningServiceInfoList.size() <= 0) {
            return isRunning;
        }
        for (int i = 0; i < runningServiceInfoList.size(); i++) {
            if (TextUtils.equals(runningServiceInfoList.get(i).service.getClassName(), className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 去掉字符序列两端的字符的某些字符串
     */
    public static CharSequence trimSequence(CharSequence sequence) {
        return trimSequence(sequence, true, true);
    }

    /**
     * Works like String.trim for any CharSequence: characters up to ' ', which include control
     * characters, are dropped from the chosen ends, so "  ab\n" gives start 2, end 4 and "ab".
     * When nothing is dropped, the same instance is returned. An all-whitespace input gives an
     * empty subsequence, because the end loop stops at start.
     */
    public static CharSequence trimSequence(CharSequence sequence, boolean trimStart, boolean trimEnd) {
        int length = sequence.length();
        int start = 0;
        int end = length;
        if (trimStart) {
            while ((start < length) && (sequence.charAt(start) <= ' ')) {
                start++;
            }
        }
        if (trimEnd) {
            while ((end > start) && (sequence.charAt(end - 1) <= ' ')) {
                end--;
            }
        }
        return (start > 0 || end < length) ? sequence.subSequence(start, end) : sequence;
    }

    public static CharSequence removeNewlinesAndTrim(String source) {
        // Removes every "\n" (but not "\r") before trimming, so "a\nb " becomes "ab".
        return ColumnUtils.trimSequence(source.replaceAll("\n", ""));
    }

    public static int getStatusBarHeight(Context context) {
        final String key = "status_bar_height";
        final String def = "dimen";
        final String pkg = "android";
        int height = 0;
        if (context != null) {
            // Looks up the platform dimen by name; a 0 from either the id or the size triggers the
            // reflective read of the internal dimen class.
            int statusId = context.getResources().getIdentifier(key, def, pkg);
            height = statusId > 0 ? context.getResources().getDimensionPixelSize(statusId) : height;
            if (height == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.getConstructor().newInstance();
                    Field field = c.getField(key);
                    statusId = Integer.parseInt(field.get(o).toString());
                    height = context.getResources().getDimensionPixelSize(statusId);
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            }
            if (height > 0) {
                // The result is in dp, not pixels. It is 0 for a null context or when both lookups
                // fail.
                height = pxToDp(context, height);
            }
        }
        return height;
    }

    public static int getTopBarHeight(Context context) {
        // Also returns dp: the pixel dimension is truncated to int and then converted with
        // rounding.
        return context == null ? 0
                : ColumnUtils.pxToDp(context,
                (int) context.getResources().getDimension(ColumnResources.dimen.navigation_top_bar_size));
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance != ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static int getColorCompat(@ColorRes int colorId) {
        // These lookups use the application from ColumnApplication, so they need no Context and
        // resolve against no activity.
        return ContextCompat.getColor(ColumnApplication.getInstance().getApplication(), colorId);
    }

    public static ColorStateList getColorStateListCompat(@ColorRes int colorId) {
        return ContextCompat.getColorStateList(ColumnApplication.getInstance().getApplication(), colorId);
    }

    public static Drawable getDrawableCompat(@DrawableRes int drawableId) {
        return ContextCompat.getDrawable(ColumnApplication.getInstance().getApplication(), drawableId);
    }

    public static String getStringRes(@StringRes int stringId) {
        return ColumnApplication.getInstance().getApplication().getString(stringId);
    }

    public static String getFormattedString(@StringRes int stringId, Object... arg) {
        return ColumnApplication.getInstance().getApplication().getString(stringId, arg);
    }

    public static int getVipOrHintColor(boolean isVip) {
        // Reads the hint color straight from resources, not through ColumnThemeHelper's theme
        // resolution.
        return isVip ? getColorCompat(ColumnResources.color.column_vip_pink) : getColorCompat(ColumnResources.color.theme_color_text_hint);
    }

}
