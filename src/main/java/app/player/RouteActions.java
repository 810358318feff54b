/*
 * Thin wrappers around two routers. routeUri goes through the blrouter instance and reports
 * whether routing succeeded. Location lookup and QR scan go through the global lib.router, and
 * shareCallbackUrl builds that router's share callback address.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.blrouter.Router;
import com.bilibili.lib.router.Action;

import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * url调用封装
 */
final class RouteActions {

    /**
     * 跳转url
     */
    public static boolean routeUri(@NonNull Context context, @NonNull Uri uri) {
        // Returns the route result's isSuccess, so false when no target accepts the URI.
        return Router.INSTANCE.route(new RouteRequest.Builder(uri).build(), context).isSuccess();
    }

    /**
     * 获取位置信息
     */
    @WorkerThread
    public static void requestLocation(Context context, final Action.ActionCallback<JSONObject> callback, final int type, final boolean canceled) {
        // The action runs on a bolts background thread, and its result is delivered on the UI
        // thread. A null result, or a failed task whose result is null, sends nothing to the
        // callback.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return (JSONObject) com.bilibili.lib.router.Router.getGlobal().withContext(context)
                        .withExtra("type", type)
                        .withExtra("canceled", canceled)
                        .open("action://main/get-location/");
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                JSONObject result = task.getResult();
                if (result != null) {
                    callback.onResult(result);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 启动扫一扫页面
     */
    public static void startQrScan(Activity activity, int requestCode) {
        com.bilibili.lib.router.Router.getGlobal().withContext(activity)
                .withRequestCode(requestCode)
                .getInstance("activity://qrcode/scan");
    }

    public static String shareCallbackUrl(@Nullable Object code) {
        if (code != null) {
            return "action://webproxy/share-callback" + code.hashCode() + "/";
        }
        return "action://webproxy/share-callback/";
    }
}
