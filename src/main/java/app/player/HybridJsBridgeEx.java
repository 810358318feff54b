/*
 * JavaScript-facing bridge whose callNative turns a JSON request into a HybridRequest under a
 * fixed namespace and lets the WebHost handle it. It then either pushes the result back through
 * the host or returns it as JSON.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebHost;

public class HybridJsBridgeEx {

    WebHost webHost;

    public HybridJsBridgeEx(WebHost host) {
        this.webHost = host;
    }

    @JavascriptInterface
    @Nullable
    public String callNative(String request) {
        // Used only when the request string is empty.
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
            // Because isValid already rejects a callback with an empty id, this branch runs
            // whenever callbackId is missing, a name is empty or there is no host; a null result
            // then makes callNative return null.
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
