/*
 * Contract for sending results to JavaScript and running script, together with the request types
 * it uses. A HybridRequest names a namespace, service and action and may carry a CallbackInfo,
 * which implementations receive back in sendResult to reach the matching JavaScript callback.
 */
package app.player;

import android.text.TextUtils;

/**
 * hybrid bridge service协议
 */
public interface HybridBridge {
    /**
     * 发送结果给js
     *
     * @param callback 回调信息
     * @param result   返回给js的结果
     */
    void sendResult(CallbackInfo callback, JsResult2 result);

    /**
     * 执行js
     *
     * @param jsCode jscode
     */
    void evaluateScript(String jsCode);

    /**
     * 请求的回调信息
     *
     * @see HybridRequest
     */
    class CallbackInfo {
        String callbackId;
        boolean keepAlive;

        public CallbackInfo(String callbackId, boolean keepAlive) {
            this.callbackId = callbackId;
            this.keepAlive = keepAlive;
        }

        public boolean hasCallbackId() {
            return !TextUtils.isEmpty(callbackId);
        }

        public String getCallbackId() {
            return callbackId;
        }

        public boolean isKeepAlive() {
            return keepAlive;
        }
    }

    class HybridRequest {
        CallbackInfo callback;
        String namespace;
        String service;
        String action;

        public HybridRequest(String namespace, String service, String action, CallbackInfo callback) {
            this.namespace = namespace;
            this.service = service;
            this.action = action;
            this.callback = callback;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getService() {
            return service;
        }

        public String getAction() {
            return action;
        }

        /**
         * 请求是否合法
         */
        public boolean isValid() {
            // All three names must be non-empty; a callback is optional, but one with an empty id
            // makes the whole request invalid, as happens when a JavaScript caller sends no
            // callbackId.
            return !TextUtils.isEmpty(namespace) &&
                    !TextUtils.isEmpty(service) &&
                    !TextUtils.isEmpty(action) &&
                    (callback == null || callback.hasCallbackId());
        }

        /**
         * 是否需要回调
         */
        public boolean hasCallback() {
            // True only for a non-null callback with a non-empty id, so for a request that passes
            // isValid it simply tests callback != null.
            return this.callback != null &&
                    !TextUtils.isEmpty(callback.callbackId);
        }

        public CallbackInfo getCallback() {
            return this.callback;
        }
    }
}
