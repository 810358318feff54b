package app.player;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

/**
 * HybridBridge 请求的最后处理handle
 */
public interface HybridHandler {
    /**
     * 处理hybrid请求
     *
     * @param request  请求的类型
     * @param param    请求的数据
     * @param activity 请求所在的activity容器
     * @param callback 当处理需要延迟回调的时候传入此参数
     * @return 如果是同步的请求, 直接返回结果
     */
    @Nullable
    JsResult2 handle(HybridBridge.HybridRequest request, JSONObject param, ActivityHost activity, @Nullable ResultCallback callback);

    /**
     * 异步返回结果
     */
    interface ResultCallback {
        /**
         * Delivers results produced after handle returns. HybridDispatcher also sends its own
         * error results through it.
         */
        void onResult(JsResult2 result);
    }
}
