/*
 * Script bridge module on the V2 bridge API that exposes one method, callNative, which turns a
 * JSON call into a hybrid request and hands it to the web host. The answer either goes back
 * through the host's sendResult when the call carries a callback id, or is returned directly as
 * JSON. The module counts as alive only while its host is unfinished.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;
import com.bilibili.common.webview.js.JsEventReceiver;
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebHost;

public class NativeCallAltBridge
        extends JsBridgeModuleV2 implements JsEventReceiver {
    /**
     * Each created module shares this factory's host and bridge name.
     */
    public static final class Factory implements JsBridgeModuleFactoryV2 {
        private WebHost host;
        private String bridgeName;

        public Factory(WebHost host, String bridgeName) {
            this.host = host;
            this.bridgeName = bridgeName;
        }

        @Override
        public JsBridgeModuleV2 createModule() {
            return new NativeCallAltBridge(host, bridgeName);
        }
    }

    private WebHost host;
    private String bridgeName;

    public NativeCallAltBridge(WebHost host, String bridgeName) {
        this.host = host;
        this.bridgeName = bridgeName;
    }

    @Override
    protected void handleMethod(@NonNull String action, @Nullable JSONObject params, @Nullable String callbackId) throws JsBridgeException {
        switch (action) {
            case "callNative":
                // The framework's callbackId argument is not used; callNative reads its own
                // callbackId from params, and its return value is dropped here.
                callNative(params);
                break;
        }
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{
                "callNative"
        };
    }

    @Override
    protected void release() {

    }

    @Override
    public boolean isAlive() {
        if (host != null) {
            return !host.isFinished();
        } else {
            return super.isAlive();
        }
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return bridgeName;
    }

    @JavascriptInterface
    @Nullable
    public JSONObject callNative(@Nullable JSONObject json) {
        // Code 1000 is the default reply for a null payload or a request that fails isValid.
        JsResult2 result = JsResult2.create(1000, null, null);
        if (json == null) {
            return result.toJsonObject();
        }
        String namespace = json.getString("namespace");
        String callbackId = json.getString("callbackId");
        String action = json.getString("action");
        String service = json.getString("service");
        HybridBridge.HybridRequest request = new HybridBridge.HybridRequest(namespace, service, action, new HybridBridge.CallbackInfo(callbackId, false));
        if (request.isValid()) {
            if (host == null) {
                // A valid request with no host gets code 1001 and an empty message.
                result = JsResult2.create(1001, "", null);
            } else {
                result = host.handleRequest(request, json);
            }
        }
        // When the result is delivered through sendResult the method returns null, so a script
        // gets no direct value for calls with a callback id; otherwise a null from handleRequest
        // is passed on as null.
        if (request.isValid() && request.hasCallback()
                && request.getCallback().hasCallbackId() && host != null) {
            host.sendResult(request.getCallback(), result);
            return null;
        } else {
            return result == null ? null : result.toJsonObject();
        }
    }

    @Override
    public boolean dispatchEvent(@NonNull String event, @Nullable Object... args) {
        switch (event) {
            case "onPause":
                break;
            case "onResume":
                break;
            case "onStart":
                break;
            case "onStop":
                break;
        }
        // Every event, including the four lifecycle ones, is ignored and reported as unhandled.
        return false;
    }

}
