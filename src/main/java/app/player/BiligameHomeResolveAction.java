/*
 * Resolves the game-center home route into a single activity launch. It first saves and refreshes
 * the native and WebView switches from remote config. It then picks a web intent when native pages
 * are off or the app secret matches a fixed value, a web intent during the recovery window, or the
 * native home intent otherwise. Any exception, including one for a null context, is logged and
 * swallowed, and the method always returns null.
 */
package app.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.web2.GameWebIntents;
import com.bilibili.api.BiliConfig;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public class BiligameHomeResolveAction implements Action{

    @Override
    public Object act(RouteRequest2 request) {
        return resolve(request);
    }

    public Void resolve(RouteRequest2 request){
        try {
            if (request.context == null) {
                // Thrown so that the catch below logs it; the caller still receives null.
                throw new NullPointerException("BiligameHomeResolveAction cannot use null context");
            }
            Intent intent;
            Context context = request.context;

            // The empty-string and true defaults apply when a remote key is missing.
            String version = RemoteConfig.getInstance().getString("gamecenter_config_version", "");
            // Config is stored and refreshed before the branch below, so its GameConfigHelper
            // checks run after the update.
            GameConfigHelper.saveNativeConfig(
                    context,
                    RemoteConfig.getInstance().getString("native_switch", ""),
                    version,
                    RemoteConfig.getInstance().getBoolean("pref_key_gamecenter_not_login_native", true)
            );
            GameConfigHelper.applyWebViewConfig(
                    context,
                    RemoteConfig.getInstance().getString("webview_switch", ""),
                    true);

            GameConfigHelper.refreshGameConfig(context);
            GameSwitchManager.getInstance().refresh();

            // With this app secret the web page is used even when native pages are enabled.
            boolean isIAppId = "android_i".equals(BiliConfig.getAppSecret());
            if (!GameConfigHelper.isNativeEnabled(request.context) || isIAppId) {
                if (isIAppId) {
                    String index = "";
                    if (request.extras != null) {
                        // Bundle.getString yields null when the extras lack sourceFrom, so index
                        // can be null as well as empty.
                        index = request.extras.getString("sourceFrom");
                    }
                    // This branch passes index straight through and builds no URI.
                    intent = GameWebIntents.createUrlIntent(context, index, false);
                    intent.putExtra("isH5", true);
                } else {
                    String index = "";
                    if (request.extras != null) {
                        index = request.extras.getString("sourceFrom");
                    }
                    // For example, sourceFrom abc gives a game_center URI whose query is
                    // sourceFrom=abc.
                    Uri uri = new Uri.Builder()
                            .scheme("bilibili")
                            .authority("game_center")
                            .appendQueryParameter("sourceFrom", index)
                            .build();
                    // When the main web center is enabled, the URI travels through the router as
                    // the uri extra and the router's result is cast to Intent; a null result is
                    // logged below.
                    if (GameConfigHelper.isMainWebEnabled(context)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("uri", uri.toString());
                        intent = (Intent) Router.getGlobal()
                                .withContext(context)
                                .withExtras(bundle)
                                .open("action://biligame/app/web-center/");
                    } else {
                        intent = GameWebIntents.createIntentWithSource(context, uri, index, true);
                        intent.putExtra("isH5", true);
                    }
                }
            } else {
                // Even with native pages on, the recovery window sends the user to the web page,
                // this time without the isH5 extra.
                if (GameConfigHelper.isInRecoveryWindow(request.context)) {
                    String index = "";
                    if (request.extras != null) {
                        index = request.extras.getString("sourceFrom");
                    }
                    Uri uri = new Uri.Builder()
                            .scheme("bilibili")
                            .authority("game_center")
                            .appendQueryParameter("sourceFrom", index)
                            .build();
                    intent = GameWebIntents.createIntentWithSource(context, uri, index, false);
                } else {
                    // Two performance timers keyed to FeaturedFragment start here, and only on the
                    // native path.
                    ReportHelper.getInstance(context).beginPerformance("ShowTime", FeaturedFragment.class.getName());
                    ReportHelper.getInstance(context).beginPerformance("RouterTime", FeaturedFragment.class.getName());
                    intent = GameNavigator.createHomeIntent(context, request.extras);
                }
            }

            if (intent == null) {
                BLog.w("BiligameHomeResolveAction", "wrong params: " + request.extras);
            } else {
                if (ThemeUtils.resolveTheme(context) == null) {
                    // NEW_TASK is added only when ThemeUtils.resolveTheme returns null for this
                    // context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }catch (Exception e){
            BLog.w("BiligameHomeResolveAction", "resolve failed: " + e);
        }
        return null;
    }
}
