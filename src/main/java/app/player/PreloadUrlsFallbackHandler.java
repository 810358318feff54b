/*
 * Hybrid handler that accepts only the preloadUrls action and answers it at once with an empty
 * success through the callback, without reading params or host. Any other action gets code 1000,
 * sent through the callback when there is one and otherwise returned.
 */
package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

public class PreloadUrlsFallbackHandler implements HybridHandler {

    @Nullable
    @Override
    public JsResult2 handle(HybridBridge.HybridRequest request,
                            JSONObject params, ActivityHost host, ResultCallback callback) {
        JsResult2 result = null;
        String action = request.getAction();
        if ("preloadUrls".equals(action)) {
            handlePreload(params, host, callback);
        } else {
            result = JsResult2.withCode(1000);
            if (callback != null) {
                callback.onResult(result);
                result = null;
            }
        }
        return result;
    }

    private void handlePreload(JSONObject params, ActivityHost host, ResultCallback callback) {
        if (callback != null) {
            callback.onResult(JsResult2.success(null));
        }
    }
}
