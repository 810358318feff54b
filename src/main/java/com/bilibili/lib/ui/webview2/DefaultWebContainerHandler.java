/*
 * Implements the container callbacks for a web page hosted in an AppCompatActivity. It closes the
 * activity, shows toasts, reports device details as JSON, and forwards share actions to router
 * action URIs. Share payloads pass through ShareParser, which splits a JSON string into a type tag
 * and the remaining JSON, and the tag picks which router path receives it. release clears the
 * activity reference, after which finish and showToast do nothing. Toasts are moved to the main
 * thread through a Handler bound to the main looper, and refresh and handleUri have empty bodies.
 */
package com.bilibili.lib.ui.webview2;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import app.player.NetworkMonitor;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

@Deprecated
public final class DefaultWebContainerHandler implements WebContainerHandler {
    /**
     * Set in the constructor and cleared by release; finish and showToast check it before use.
     */
    private AppCompatActivity activity;
    /**
     * Bound to the main looper so runOnMainThread can post from any thread.
     */
    private final Handler mainHandler;

    public DefaultWebContainerHandler(AppCompatActivity activity) {
        this.activity = activity;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void release() {
        // The share-reset action is requested with the current activity before the reference is
        // dropped, because withContext reads activity.
        Router.getGlobal().withContext(activity).getInstance("action://main/share/reset/");
        activity = null;
    }

    //关闭当前webview
    @Override
    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    //刷新
    @Override
    public void refresh() {

    }

    //显示toast
    @Override
    public void showToast(final String msg) {
        if (activity != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because release may clear activity between
                    // posting and running.
                    if (activity != null) {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //注册点击分享回调的host
    @Override
    public void setShareContent(final String content) {
        // A null result from parsing skips routing entirely.
        final ShareParser.ShareContent sc = ShareParser.parseShareContent(content);
        if (sc != null) {
            // The type tag picks the router action: mpc goes to the mpc path with the extra
            // share_mpc_content, and comm goes to the plain path with share_content; any other tag
            // is dropped silently.
            switch (sc.type) {
                case "mpc":
                    Router.getGlobal().withContext(activity).withExtra("share_mpc_content",
                        sc.content).getInstance("action://main/share/set-mpc-content/");
                    break;
                case "comm":
                    Router.getGlobal().withContext(activity).withExtra("share_content",
                        sc.content).getInstance("action://main/share/set-content/");
                    break;
                default:
                    break;
            }
        }
    }

    //分享面板
    @Override
    public void showShareContent(final String content) {
        final ShareParser.ShareContent sc = ShareParser.parseShareContent(content);
        if (sc != null) {
            switch (sc.type) {
                case "mpc":
                    Router.getGlobal().withContext(activity).withExtra("share_mpc_content",
                        sc.content).getInstance("action://main/share/show-mpc/");
                    break;
                case "comm":
                    Router.getGlobal().withContext(activity).withExtra("share_content",
                        sc.content).getInstance("action://main/share/show/");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void handleUri(Uri uri, boolean finish) {

    }

    /**
     * Runs inline when already on the main thread, otherwise queues on mainHandler, so main-thread
     * callers see the effect synchronously.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //  获取采集注册信息
    @Override
    public JSONObject getDeviceInfo() {
        JSONObject data = new JSONObject();
        //  android
        data.put("platform", "android");
        //  mobile phone
        data.put("device", "phone");
        //deviceName
        String deviceName = Build.MODEL;
        // Falls back from MODEL to BRAND to MANUFACTURER, taking the first non-empty one; if all
        // three are empty, modelName is left out of the result.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Build.BRAND;
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = Build.MANUFACTURER;
            }
        }

        if (!TextUtils.isEmpty(deviceName)) {
            data.put("modelName", deviceName);
        }

        // Maps the monitor's code: 1 becomes 2, 2 becomes 1, and anything else becomes 0; for
        // example, a network type of 1 is reported as networkstate 2.
        int networkType = NetworkMonitor.getInstance().getNetworkType();
        int result = 0;
        if (networkType == 1){
            result = 2;
        } else if (networkType == 2){
            result = 1;
        }

        // The same value is written under both key spellings.
        data.put("networkstate", result);
        data.put("networkState", result);
        //  containerName
        data.put("containerName", "Base WebContainer 1.0");
        return data;
    }

    private static class ShareParser {

        public static class ShareContent {

            public String type;
            public String content;

            public ShareContent(String type, String content) {
                this.type = type;
                this.content = content;
            }
        }

        /**
         * Parses content as a JSON object, takes share_inner_content_type as the type (defaulting
         * to comm when absent), and reserializes the object without that key. For example,
         * {"share_inner_content_type":"mpc","title":"a"} yields type mpc and content
         * {"title":"a"}.
         */
        private static ShareContent parseShareContent(String content) {
            JSONObject sc = JSONObject.parseObject(content);
            if (sc == null) {
                return null;
            }

            String type = sc.getString("share_inner_content_type");
            if (type == null) {
                type = "comm";
            } else {
                sc.remove("share_inner_content_type");
            }
            content = sc.toString();
            return new ShareContent(type, content);
        }
    }
}
