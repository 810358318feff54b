/*
 * Routes a bridge request to a handler by namespace, then by service, through a two-level map
 * built once in the constructor. A found handler's result is returned as it is. Otherwise an error
 * result is made: code 1000 for a null or invalid request, and 1002 for an unknown namespace or
 * service. That error goes to the callback when one is given, and null is returned; without a
 * callback it is returned directly.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * hybrid dispatcher的处理逻辑
 */
public class HybridDispatcher {

    private Map<String, Map<String, HybridHandler>> handlersByModule;

    public HybridDispatcher(@Nullable Map<String, HybridModuleBuilder> hybridModules) {
        handlersByModule = new HashMap<>();
        if (hybridModules != null && !hybridModules.isEmpty()) {
            for (String moduleName : hybridModules.keySet()) {
                HybridModuleBuilder moduleBuilder = hybridModules.get(moduleName);
                if (!TextUtils.isEmpty(moduleName)
                        && moduleBuilder != null
                        && moduleBuilder.getHandlers() != null
                        && !moduleBuilder.getHandlers().isEmpty()) {
                    // The builder's own handler map is kept, not copied, so handlers added later
                    // through that builder are also dispatched; empty names and builders without
                    // handlers are skipped.
                    handlersByModule.put(moduleName, moduleBuilder.getHandlers());
                }
            }
        }
    }

    @Nullable
    public JsResult2 dispatch(HybridBridge.HybridRequest request, JSONObject param, ActivityHost activity, @Nullable HybridHandler.ResultCallback callback) {
        JsResult2 directResult = null;

        if (request == null || !request.isValid()) {
            // 无效的请求，直接返回
            directResult = JsResult2.create(1000, null, null);
        } else {
            Map<String, HybridHandler> handlers = handlersByModule.get(request.getNamespace());
            if (handlers == null || handlers.isEmpty()) {
                // missing module service
                directResult = JsResult2.create(1002, null, null);
            } else {
                HybridHandler handler = handlers.get(request.getService());
                if (handler != null) {
                    return handler.handle(request, param, activity, callback);
                } else {
                    // service not found
                    directResult = JsResult2.create(1002, null, null);
                }
            }
        }

        if (callback != null && directResult != null) {
            callback.onResult(directResult);
            directResult = null;
        }

        return directResult;
    }
}
