/*
 * Receives JavaScript calls through a WebView interface: callNative parses a JSON string for
 * callbackId, action and service, builds a request under a fixed namespace and passes it, with the
 * whole JSON object, to the WebHost. If the request is valid, has a callback id and a host exists,
 * the result goes back through WebHost.sendResult and null is returned; otherwise the result is
 * returned as a JSON string.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebHost;

/**
 * js bus的java端实现
 */
public class HybridJsBridge {

    WebHost webHost;

    public HybridJsBridge(WebHost host) {
        this.webHost = host;
    }

    @JavascriptInterface
    @Nullable
    public String callNative(String request) {
        // An empty request string is answered with this code 1000 result.
        JsResult2 result = JsResult2.create(1000, null, null);
        String response = null;
        if (TextUtils.isEmpty(request)) {
            response = result.toJsonString();
        } else {
            JSONObject jsonObject = JSON.parseObject(request);
            String callbackId = jsonObject.getString("callbackId");
            String action = jsonObject.getString("action");
            String serviceName = jsonObject.getString("service");
            HybridBridge.HybridRequest hybridRequest = new HybridBridge.HybridRequest(
                    "bilikfc",
                    serviceName,
                    action,
                    new HybridBridge.CallbackInfo(callbackId, true));

            result = webHost != null ? webHost.handleRequest(hybridRequest, jsonObject) : null;
            if (!(hybridRequest.isValid()
                    && hybridRequest.hasCallback()
                    && hybridRequest.getCallback().hasCallbackId() && webHost != null)) {
                if (result != null) {
                    response = result.toJsonString();
                }
            } else {
                webHost.sendResult(hybridRequest.getCallback(), result);
            }
        }

        return response;
    }
}
