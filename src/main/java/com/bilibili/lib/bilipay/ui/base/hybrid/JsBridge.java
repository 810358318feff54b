/*
 * Bridge object exposed to page script. callNative takes a JSON request with method, callbackId
 * and data, and runs handleMethod on it. It answers through its return value and, when callbackId
 * is non-zero, through a call to window._bilipay.callback in the page. Only "payProcessDone" is
 * handled, and it finishes the hosting BilipayCommonPaymentWebActivity with the page's code.
 * Scripts are posted to the WebView's thread and run with evaluateJavascript, falling back to
 * loadUrl.
 */
package com.bilibili.lib.bilipay.ui.base.hybrid;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * Function: 负责与web通信
 */

public class JsBridge {

    private WebView webView;

    public JsBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String callNative(String params) {
        Object data = null;
        JSONObject clientParams;
        int callbackId = 0;//callback id
        JsResult2 jsResult = null;
        try {
            if (TextUtils.isEmpty(params)) {
                // Empty input or a missing method returns error code 1000 at once, with no
                // callback.
                return JsResult2.create(1000, "Invalid input format.", null).toJsonString();
            }
            clientParams = JSON.parseObject(params);
            String method = clientParams.getString("method");
            if (TextUtils.isEmpty(method)) {
                return JsResult2.create(1000, "Invalid method.", null).toJsonString();
            }
            // getIntValue gives 0 when callbackId is absent, and 0 means no callback.
            callbackId = clientParams.getIntValue("callbackId");
            JSONObject realParams = clientParams.getJSONObject("data");
            data = handleMethod(method, realParams);
        } catch (Exception e) {
            // Parse or handling failures become code 1001 with the exception message. data stays
            // null, so a callback carries only the id.
            jsResult = JsResult2.create(1001, e.getLocalizedMessage(), null);
        }
        if (callbackId != 0)
            invokeCallback(webView, callbackId, data);
        String jsonReturn = null;
        if (jsResult != null)
            jsonReturn = jsResult.toJsonString();
        else if(data !=null)
            jsonReturn = JSON.toJSONString(data);
        return jsonReturn;
    }

    private Object handleMethod(String method, JSONObject realParams) {
        JsResult2 jsResult;
        switch (method) {
            case "payProcessDone":
                if (realParams == null)
                    jsResult =  JsResult2.create(1000, "Invalid method param", null);
                else {
                    int resultCode = realParams.getIntValue("code");
                    if (webView !=null) {
                        if (webView.getContext()!=null) {
                            // Finishes the screen only when the WebView belongs to
                            // BilipayCommonPaymentWebActivity. Otherwise the call still returns
                            // success.
                            if (BilipayCommonPaymentWebActivity.class.isInstance(webView.getContext())) {
                                ((BilipayCommonPaymentWebActivity) webView.getContext()).finishWithResult(resultCode);
                            }
                        }
                    }
                    jsResult = JsResult2.success(null);
                }
                break;
              default:
                  jsResult = JsResult2.create(1000, "Invalid method.", null);
        }
        return jsResult;
    }

    private void invokeCallback(WebView webView, Object... args) {
        if (webView == null)
            return;
        final String callbackName = "window._bilipay.callback";
        webView.post(() -> {
            StringBuilder sb = new StringBuilder(256);
            sb.append("javascript: try{").
                    append(callbackName).append('(');
            // Null arguments are skipped. A JSONObject or JSONArray is inlined as JSON, and
            // anything else becomes single-quoted text. For example, callbackId 3 becomes '3',
            // followed by the result's JSON text in quotes.
            for (Object arg : args) {
                if (arg == null)
                    continue;
                if (JSONObject.class.isInstance(arg) || JSONArray.class.isInstance(arg))
                    sb.append(JSON.toJSONString(arg));
                else
                    sb.append('\'').append(arg.toString()).append('\'');
                sb.append(',');
            }
            // Removes the comma that follows the last argument.
            sb.deleteCharAt(sb.length() - 1);
            // The try/catch in the page turns a missing or failing callback into a console error
            // instead of an uncaught script error.
            sb.append("); } catch(error){ console.error('")
                    .append(callbackName).append(":'+error.message);}");
            sb.toString();
            runScript(webView, sb.toString());
        });
    }

    /**
     * Adds the "javascript:" prefix if it is missing. From KitKat, evaluateJavascript is tried
     * first. If it throws, or on older versions, the script is loaded as a URL instead.
     */
    private static void runScript(WebView webView, String uri) {
        webView.post(() -> {
            String script = uri;
            if (!script.startsWith("javascript"))
                script = "javascript:" + script;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(script, null);
                    return;
                } catch (Exception e) {
                    BLog.w("BilipayJSbridge", "evaluateJavascript error", e);
                }
            }
            try {
                webView.loadUrl(script);
            } catch (NullPointerException e) {
                BLog.w("BilipayJSbridge", "mLoadUrl() to run Javascript error", e);
            }
        });
    }
}
