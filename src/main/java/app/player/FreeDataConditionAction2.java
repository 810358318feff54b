/*
 * Router action that answers whether free data can be used by the caller named in the
 * "freedata.bundle.key.invoke.target" extra. checkCondition checks the context and extras, then
 * replaces the context with an application-level one. matchesInvokeTarget then maps the target to
 * one of three FreeDataController checks: canUseService, canUseOrderCode or canUseScene. A missing
 * or unknown target answers false.
 */
package app.player;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

/**
 * 通过参数匹配获得免流可用的状态信息
 */
@Deprecated
public class FreeDataConditionAction2 implements Action<Boolean> {
    @Override
    public Boolean act(RouteRequest2 request) {
        return checkCondition(request);
    }

    public Boolean checkCondition(RouteRequest2 request) {
        boolean result = false;
        // A null context answers false with nothing logged.
        if (request.context == null) {
            return result;
        }
        // Missing extras log a warning and answer false; the controller is never asked.
        if (request.extras != null) {
            final Context context = resolveAppContext(request.context);
            result = matchesInvokeTarget(context, request.extras);
        } else {
            BLog.w("FreeDataConditionAction", "RouterParams extras is null, you should set invoke target param !");
        }
        return result;
    }

    /**
     * Each comparison calls equalsIgnoreCase on the literal, so a null target raises no exception.
     * It fails every branch and reaches the error log. Matching ignores case, so "MUSIC" and
     * "music" both succeed.
     */
    private static boolean matchesInvokeTarget(Context context, @NonNull Bundle extras) {
        boolean result = false;
        String target = extras.getString("freedata.bundle.key.invoke.target");
        if ("music".equalsIgnoreCase(target)) {
            // Some targets are renamed for the controller: "music" is checked as "bili-music".
            result = FreeDataController.getInstance().canUseService(context, "bili-music");
        } else if ("live-watch".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseService(context, "live-watch");
        } else if ("live-push".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseService(context, "live-push");
        } else if ("live-round".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseService(context, "live-round");
        } else if ("live-clipvideo".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseService(context, "live-clipvideo");
        } else if ("column".equalsIgnoreCase(target)) {
            // "column" is the only target checked by order code rather than by name.
            result = FreeDataController.getInstance().canUseOrderCode(context, 1);
        } else if ("web-bangumi-review".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "web-bangumi-review");
        } else if ("web-column".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "web-column");
        } else if ("web-upper".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "web-upper");
        } else if ("web-vip-mall".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "web-vip-mall");
        } else if ("painting".equalsIgnoreCase(target)) {
            // "painting" is checked as the scene "bili-painting"; the other scene targets keep
            // their own names.
            result = FreeDataController.getInstance().canUseScene(context, "bili-painting");
        } else if ("search-easter-egg".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "search-easter-egg");
        } else if ("upper-upload".equalsIgnoreCase(target)) {
            result = FreeDataController.getInstance().canUseScene(context, "upper-upload");
        } else if ("following".equalsIgnoreCase(target)) {
            // "following" is checked as a service, not as a scene, although it comes after the
            // scene targets.
            result = FreeDataController.getInstance().canUseService(context, "following");
        } else {
            BLog.e("FreeDataConditionAction", "no invoke target matched!");
        }
        return result;
    }

    /**
     * An Application or a Service passes through unchanged; any other context, such as an
     * Activity, is replaced by getApplicationContext().
     */
    private static Context resolveAppContext(Context context) {
        return (context instanceof Application) || (context instanceof Service)
                ? context
                : context.getApplicationContext();
    }
}
