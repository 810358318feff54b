/*
 * Exposes four share calls to page JavaScript, each taking a JSON object from the page. Every call
 * tags the object with share_inner_content_type (mpc or comm). When the object names
 * onShareCallbackId, the call registers a router action at one fixed share-callback path. It then
 * passes the serialized object to the share handler on the UI thread, which either stores or shows
 * it. When that action fires, its result extra is parsed and sent back to the page through
 * invokeNative with the saved id, and onDestroy releases the path.
 */
package com.bilibili.lib.ui.webview2;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

/**
 * 分享 H5 回调
 */
@Deprecated
public final class JavaScriptMethodShare extends WebLifecycle.WebLifecycleBase {

    @Override
    public void attachProxy(@NonNull final WebProxy proxy) {
        super.attachProxy(proxy);
    }

    @Override
    public void onDestroy() {
        final Router global = Router.getGlobal();
        // Releases the callback path that the share calls below register.
        global.release("action://webproxy/share-callback/");
    }

    @JavascriptInterface
    public JSONObject setShareMpcContent(final JSONObject share) {
        // The page's object is modified in place, so the tag is part of the JSON handed to the
        // share handler.
        share.put("share_inner_content_type", "mpc");
        final String callbackId = WebJsHelper.getStringField(share, "onShareCallbackId");
        // Without a callback id nothing is registered, and the share still goes ahead without
        // reporting back.
        if (!TextUtils.isEmpty(callbackId)) {
            Router.getGlobal().register("action://webproxy/share-callback/", params -> {
                try {
                    // Any failure here, such as missing extras or a result that is not JSON, is
                    // logged instead of thrown, so the page simply gets no callback.
                    final JSONObject ret = JSON.parseObject(params.extras.getString("result"));
                    invokeNative(callbackId, ret);
                } catch (final Exception e) {
                    BLog.w("JavaScriptMethodShare", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        // JavaScript interface methods run off the main thread, so handler work is posted to the
        // UI thread; a null context skips the share.
        runOnUi(() -> {
            final WebProxy.WebProxyContext ctx = proxy.createContext();
            if (ctx != null) {
                ctx.getShareHandler().setShareContent(JSON.toJSONString(share));
            }
        });
        // Returns null, so the JavaScript caller gets no value; results come only through the
        // callback.
        return null;
    }

    @JavascriptInterface
    public JSONObject showShareMpcWindow(final JSONObject share) {
        // Same flow as setShareMpcContent, but it shows the share window instead of only setting
        // its content.
        share.put("share_inner_content_type", "mpc");
        final String callbackId = WebJsHelper.getStringField(share, "onShareCallbackId");
        if (!TextUtils.isEmpty(callbackId)) {
            Router.getGlobal().register("action://webproxy/share-callback/", params -> {
                try {
                    final JSONObject ret = JSON.parseObject(params.extras.getString("result"));
                    invokeNative(callbackId, ret);
                } catch (final Exception e) {
                    BLog.w("JavaScriptMethodShare", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        runOnUi(() -> {
            final WebProxy.WebProxyContext ctx = proxy.createContext();
            if (ctx != null) {
                ctx.getShareHandler().showShareContent(JSON.toJSONString(share));
            }
        });
        return null;
    }

    @JavascriptInterface
    public JSONObject setShareContent(final JSONObject share) {
        // Same as setShareMpcContent except for the comm tag.
        share.put("share_inner_content_type", "comm");
        final String callbackId = WebJsHelper.getStringField(share, "onShareCallbackId");
        if (!TextUtils.isEmpty(callbackId)) {
            Router.getGlobal().register("action://webproxy/share-callback/", params -> {
                try {
                    final JSONObject ret = JSON.parseObject(params.extras.getString("result"));
                    invokeNative(callbackId, ret);
                } catch (final Exception e) {
                    BLog.w("JavaScriptMethodShare", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        runOnUi(() -> {
            final WebProxy.WebProxyContext ctx = proxy.createContext();
            if (ctx != null) {
                ctx.getShareHandler().setShareContent(JSON.toJSONString(share));
            }
        });
        return null;
    }

    @JavascriptInterface
    public JSONObject showShareWindow(final JSONObject share) {
        // Tagged comm and shown at once, like showShareMpcWindow.
        share.put("share_inner_content_type", "comm");
        final String callbackId = WebJsHelper.getStringField(share, "onShareCallbackId");
        if (!TextUtils.isEmpty(callbackId)) {
            Router.getGlobal().register("action://webproxy/share-callback/", params -> {
                try {
                    final JSONObject ret = JSON.parseObject(params.extras.getString("result"));
                    invokeNative(callbackId, ret);
                } catch (final Exception e) {
                    BLog.w("JavaScriptMethodShare", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        runOnUi(() -> {
            final WebProxy.WebProxyContext ctx = proxy.createContext();
            if (ctx != null) {
                ctx.getShareHandler().showShareContent(JSON.toJSONString(share));
            }
        });
        return null;
    }
}
