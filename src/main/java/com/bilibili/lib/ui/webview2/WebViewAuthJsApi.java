/*
 * Exposes two JavaScript-callable methods to a web page: one reads the signed-in user's info as a
 * JSON string through a global Router action and passes the parsed object to a page callback, and
 * the other starts a login flow through WebJsHelper with a return URL and a callback id. Both
 * methods catch any exception and report an "Invalid args" message to the page. The lifecycle
 * overrides must run on the thread HandlerFactory identifies as 0. They cancel a pending login
 * task on release and forward activity results to WebJsHelper's login handling.
 */
package com.bilibili.lib.ui.webview2;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ErrorReporter2;
import app.player.HandlerFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

@Deprecated
public final class WebViewAuthJsApi extends WebLifecycle.WebLifecycleBase {
    @JavascriptInterface
    public JSONObject getUserInfo(JSONObject parameters) {
        // ret starts as an empty object, so the page gets {} when the router returns nothing or an
        // exception occurs.
        JSONObject ret = new JSONObject();
        try {
            String callbackId = WebJsHelper.getCallbackId(parameters);
            if (TextUtils.isEmpty(callbackId)) {
                // A missing callback id goes to the catch block below and is reported there, so it
                // is not thrown to the page.
                throw new IllegalArgumentException("no callback id");
            }
            String userJson = (String) Router.getGlobal().get("action://main/account/get-user-info/");
            // A null result from the router leaves ret empty and invokes no callback.
            if (userJson != null) {
                ret = JSON.parseObject(userJson);
                invokeNative(callbackId, ret);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            reportError("Invalid args: #getUserInfo(" + parameters + ")");
        }
        return ret;
    }


    @JavascriptInterface
    public JSONObject login(JSONObject parameters) {
        try {
            String url = parameters.getString("callbackUrl");
            // callbackUrl takes priority, and url is used only when callbackUrl is missing or
            // empty.
            if (TextUtils.isEmpty(url)) {
                url = parameters.getString("url");
            }
            String loginCallbackId = WebJsHelper.getStringField(parameters, "onLoginCallbackId");
            WebJsHelper.requireLogin(this, url, loginCallbackId);
        } catch (Exception e) {
            BLog.w("JavaScriptMethodGlobal.Auth", e);
            reportError("Invalid args: #login(" + parameters + ")");
        }
        return null;
    }


    @Override
    public void release() {
        // Any other thread gets an IllegalStateException before the login task is touched.
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        WebJsHelper.cancelLoginTask();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        return WebJsHelper.onLoginActivityResult(requestCode, resultCode);
    }
}
