package com.bilibili.lib.ui.webview2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.Router;

import java.util.concurrent.Callable;

/**
 * action:// 路由协议的接口
 */
@Deprecated
final class WebRouteActions {

    /**
     * 通用的路由转发
     */
    public static boolean routeUri(@NonNull Context context, @NonNull Uri uri){
        // Builds a RouteRequest from the URI unchanged and reports only whether the route
        // succeeded.
        return com.bilibili.lib.blrouter.Router.INSTANCE.route(new RouteRequest.Builder(uri).build(), context).isSuccess();
    }

    /**
     * 获取定位信息
     */
    @WorkerThread
    public static void getLocation(final Context context, final Action.ActionCallback<JSONObject> callback, final int type,
                                   final boolean canceled) {
        // The router's open call runs in the background task, and continueWith delivers its result
        // on the UI thread executor.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return (JSONObject)Router.getGlobal().withContext(context).withExtra("type", type)
                        .withExtra("canceled", canceled).open("action://main/get-location/");
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                JSONObject result  = task.getResult();
                if (result != null) {
                    callback.onResult(result);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @WorkerThread
    public static void getLocationByType(final Context context, final Action.ActionCallback<JSONObject> callback, final String type,
                                   final boolean canceled) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // Maps the string type to the integer extra: "cache" sends 0, and any other value,
                // including null, sends 1.
                int locationType = "cache".equals(type) ? 0 : 1;
                return (JSONObject)Router.getGlobal().withContext(context).withExtra("type", locationType)
                        .withExtra("canceled", canceled).open("action://main/get-location/");
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {

                JSONObject result  = task.getResult();
                if (result != null) {
                    // result["type"] 从 Integer 转 String
                    Integer typeCode = result.getInteger("type");
                    // In the result, 0 becomes "cache" and anything else "real"; for example,
                    // {type:1} is delivered as {type:"real"}.
                    result.remove("type");
                    result.put("type", typeCode == 0 ? "cache" : "real");

                    callback.onResult(result);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 扫码
     *
     * @param requestCode 请求码
     */
    public static void startQrScan(Activity activity, int requestCode) {
        // The request code goes to the router together with the activity, so the scan result can
        // be told apart from other results.
        Router.getGlobal().withContext(activity).withRequestCode(requestCode)
            .getInstance("activity://qrcode/scan");
    }

    @WorkerThread
    public static void saveImage(final Context context, final String imageUrl, final String base64Str, final boolean canceled,
                                final Action.ActionCallback<JSONObject> callback) {
        // imageUrl, base64Str and canceled are all sent as extras, even when one of them is null.
        Task.callInBackground(() -> (JSONObject)Router.getGlobal().withContext(context).withExtra("image_url", imageUrl)
            .withExtra("base64_data", base64Str).withExtra("canceled", canceled).open("action://main/js-bridge/save-image"))
            .continueWith(new Continuation<JSONObject, Void>() {
                @Override
                public Void then(Task<JSONObject> task) throws Exception {
                    JSONObject result  = task.getResult();
                    if (result != null) {
                        callback.onResult(result);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
    }
}
