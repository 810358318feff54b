/*
 * Builds Intents that open game web pages in either GameWebActivity or GameCenterWebActivity,
 * chosen by the web-view whitelist check. Most builders start from a fixed web-center base URL and
 * copy in an optional path and query. They then append shared query parameters (status-bar height,
 * viewport width in dp, teenager flag) and, on request, a millisecond timestamp. The variants that
 * carry a report start a "ShowTime" performance measurement on the ReportHelper before putting it
 * into the extras, so the timer starts when the intent is built, not when the page opens.
 */
package com.bilibili.biligame.web2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.player.StatusBarUtils;

import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web.GameCenterWebActivity;
import com.bilibili.lib.router.Router;

public class GameWebIntents {

    /**
     * Only the caller's encoded path and query are kept, placed on the fixed base host. A null uri
     * gives the bare base URL plus the common params. reporter must be non-null, because
     * buildReportIntentNoSource calls it.
     */
    public static Intent createIntent(Context context, Uri uri, ReportHelper reporter) {

        final Uri.Builder builder = Uri.parse("https://webcenter.example/").buildUpon();
        if(uri != null){
            // The encoded setters keep existing percent-escapes as they are, where path() and
            // query() would encode them a second time.
            builder.encodedPath(uri.getEncodedPath());
            builder.encodedQuery(uri.getEncodedQuery());
        }
        appendCommonParams(context, builder);
        return buildReportIntentNoSource(context, builder.build(), reporter);
    }

    /**
     * Builds the URI the same way as createIntent, but tags the intent with a "sourceFrom" extra
     * instead of a reporter, and can also append "_ts".
     */
    public static Intent createIntentWithSource(Context context, Uri uri, String sourceFrom, boolean needTs) {

        final Uri.Builder builder = Uri.parse("https://webcenter.example/").buildUpon();
        if(uri != null){
            builder.encodedPath(uri.getEncodedPath());
            builder.encodedQuery(uri.getEncodedQuery());
        }
        appendCommonParams(context, builder);
        if(needTs){
            // "_ts" is the current time in milliseconds, so intents built in different
            // milliseconds get different URLs.
            appendTimestamp(context, builder);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        intent.putExtra("sourceFrom", sourceFrom);
        intent.setData(builder.build());
        return intent;
    }

    /**
     * Starts from the configured international fallback URL instead of the base host. It appends
     * status-bar height and viewport width but not the teenager flag, because it calls the two
     * appenders directly rather than appendCommonParams.
     */
    public static Intent createUrlIntent(Context context, String sourceFrom, boolean needTS) {
        Uri uri = Uri.parse(GameConfigHelper.getInternationalFallbackUrl(context));
        Uri.Builder builder = uri.buildUpon();
        appendStatusBarHeight(context, builder);
        appendViewPortWidth(context, builder);
        if(needTS){
            appendTimestamp(context, builder);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        intent.putExtra("sourceFrom", sourceFrom);
        intent.setData(builder.build());
        return intent;
    }

    /**
     * An id of 0 or less opens the web center without a detail page. A positive id builds a
     * "detail" path with an "id" query, e.g. id 12 with fromNative true gives
     * detail?id=12&fromNative=1, followed by the common params. With usePluginRouter the intent
     * comes from the global Router, with the built URI string (or null) passed under "uri".
     * Otherwise the intent is built locally. sourceFrom is used only on the local path for a
     * positive id; the local path for id 0 or less passes an empty source.
     */
    public static Intent createDetailIntent(Context context, int id, String sourceFrom, boolean fromNative, boolean usePluginRouter) {
        Intent intent;
        Bundle bundle = new Bundle();
        if (id <= 0) {
            if (usePluginRouter) {
                bundle.putString("uri", null);
                // The cast relies on the router's open call returning an Intent for this action.
                intent = (Intent) Router.getGlobal().withContext(context).withExtras(bundle).open("action://biligame/app/web-center/");
            }
            else {
                intent = createIntentWithSource(context, null, "", true);
            }
        } else {
            final Uri.Builder builder = Uri.parse("https://webcenter.example/")
                    .buildUpon();
            builder.appendPath("detail")
                    .appendQueryParameter("id", String.valueOf(id));
            if (fromNative) {
                builder.appendQueryParameter("fromNative", "1");
            }
            appendCommonParams(context, builder);

            if (usePluginRouter) {
                bundle.putString("uri", builder.build().toString());
                intent = (Intent) Router.getGlobal().withContext(context).withExtras(bundle).open("action://biligame/app/web-center/");
            }
            else {
                intent = buildSourceIntent(context, builder.build(), sourceFrom);
            }
        }
        return intent;
    }

    /**
     * Unlike the base-URL builders, this keeps the caller's whole URL (scheme, host and all), then
     * appends the common params and an optional "_ts". It sets no sourceFrom extra.
     */
    public static Intent createIntentFromUrl(Context context, String url, boolean needTs) {
        final Uri.Builder builder = Uri.parse(url).buildUpon();
        appendCommonParams(context, builder);

        if(needTs){
            appendTimestamp(context, builder);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        intent.setData(builder.build());
        return intent;
    }

    /**
     * Same as createIntent, but the extras also carry the shortcut icon URL next to the reporter.
     */
    public static Intent createIntentWithShortcut(Context context, Uri uri, ReportHelper reporter, String shortcutIconUrl) {

        final Uri.Builder builder = Uri.parse("https://webcenter.example/").buildUpon();
        if (uri != null) {
            builder.encodedPath(uri.getEncodedPath());
            builder.encodedQuery(uri.getEncodedQuery());
        }
        appendCommonParams(context, builder);
        return buildReportIntent(context, builder.build(), reporter, shortcutIconUrl);
    }

    private static Intent buildReportIntent(Context context, Uri uri, ReportHelper reporter, String shortcutIconUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        Bundle extras = new Bundle();
        // The "ShowTime" measurement begins here, before the helper is placed into the extras.
        reporter.beginPerformance("ShowTime", null);
        extras.putParcelable("report", reporter);
        extras.putString("shortcutIconUrl", shortcutIconUrl);
        intent.putExtras(extras);
        intent.setData(uri);
        return intent;
    }

    private static Uri.Builder appendTimestamp(Context context, Uri.Builder builder) {
        builder.appendQueryParameter("_ts", String.valueOf(System.currentTimeMillis()));
        return builder;
    }

    /**
     * Sends 0 below KitKat; the real status-bar height is only queried on KitKat and later.
     */
    private static Uri.Builder appendStatusBarHeight(Context context, Uri.Builder builder){
        int statusBarHeight = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        }
        builder.appendQueryParameter("statusBarHeight", String.valueOf(statusBarHeight));
        return builder;
    }

    private static Uri.Builder appendViewPortWidth(Context context, Uri.Builder builder){
        int vpw = getViewPortWidth(context);
        builder.appendQueryParameter("viewPortWidth", String.valueOf(vpw));
        return builder;
    }

    /**
     * Converts the pixel width to density-independent pixels and truncates the fraction. For
     * example, 1080 px at density 3.0 gives 360, and 1080 px at density 2.75 gives 392 (392.7
     * truncated).
     */
    private static int getViewPortWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float width = metrics.widthPixels / metrics.density;
        return (int) width;
    }

    private static Uri.Builder appendTeenagerFlag(Context context, Uri.Builder builder) {
        String isTeenager;
        // The flag is "1" when GameSwitchManager.isGameCenterEnabled() returns true and "0"
        // otherwise.
        if(GameSwitchManager.isGameCenterEnabled()){
            isTeenager = "1";
        } else{
            isTeenager = "0";
        }
        builder.appendQueryParameter("isTeenager", isTeenager);
        return builder;
    }

    /**
     * The call order fixes the parameter order in the query: statusBarHeight, viewPortWidth,
     * isTeenager. appendQueryParameter adds and never replaces, so if a copied query already has
     * one of these names, the URL carries it twice.
     */
    private static Uri.Builder appendCommonParams(Context context, Uri.Builder builder){
        appendStatusBarHeight(context, builder);
        appendViewPortWidth(context, builder);
        appendTeenagerFlag(context, builder);
        return builder;
    }

    private static Intent buildReportIntentNoSource(Context context, Uri build, ReportHelper reporter) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        Bundle extras = new Bundle();
        reporter.beginPerformance("ShowTime", null);
        extras.putParcelable("report", reporter);
        intent.putExtras(extras);
        intent.setData(build);
        return intent;
    }

    /**
     * Used only by createDetailIntent, on its local path for a positive id.
     */
    private static Intent buildSourceIntent(Context context, Uri build, String sourceFrom) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context.getApplicationContext(), getWebActivityClass(context));
        Bundle extras = new Bundle();
        extras.putString("sourceFrom", sourceFrom);
        intent.putExtras(extras);
        intent.setData(build);
        return intent;
    }

    /**
     * Whitelisted contexts get GameWebActivity; all others get GameCenterWebActivity.
     */
    private static Class<? extends Activity> getWebActivityClass(Context context) {
        return GameConfigHelper.isInWebViewWhitelist(context) ? GameWebActivity.class : GameCenterWebActivity.class;
    }

}
