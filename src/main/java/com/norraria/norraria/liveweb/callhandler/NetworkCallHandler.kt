/*
 * Serves the request and report bridge methods. Report turns a JSON array into strings for the
 * delegate's logger. Request reads url, method, paramsType and a params object, then calls the
 * delegate's get, postJson or postQuery. dispatchRequest wraps each network call in a callback
 * that answers the page through successCallbackId or failedCallbackId. Query-style calls flatten
 * params into a string map, while JSON posts first add the access key into that same params
 * object.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.WorkerThread
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.okretro.OkRetroGeneralCallback
import tv.danmaku.android.log.BLog

class NetworkCallHandler(behavior: NetworkBehavior) : LiveBridgeCallHandlerBase<NetworkCallHandler.NetworkBehavior>(behavior) {
    override fun getMethodNames(): Array<String> = arrayOf("request", "report")

    override fun handleMethod(method: String, params: JSONObject?, callbackId: String?) {
        super.handleMethod(method, params, callbackId)
        if (JS_METHOD_REPORT == method) {
            reportLog(params)
        } else if (JS_METHOD_REQUEST == method) {
            sendRequest(params)
        }
    }

    private fun reportLog(params: JSONObject?) {
        if (params == null) {
            return
        }
        val logId = params.getString("logid") ?: ""
        val data = params.getJSONArray("data")
        // A missing data array gives an empty array, and null entries become empty strings, so [1,
        // null, "a"] becomes ["1", "", "a"].
        val dataArray = Array(data?.size ?: 0) { "" }
        data?.forEachIndexed { index, any -> dataArray[index] = any?.toString() ?: "" }
        delegate?.reportLog(logId, dataArray)
    }

    private fun sendRequest(params: JSONObject?) {
        if (params == null) {
            return
        }
        // Without a url the call ends silently and neither callback id is answered.
        val url = params.getString("url") ?: return
        val headers = params.getJSONObject("params")
        val method = params.getString("method") ?: ""
        val paramsType = params.getString("paramsType") ?: "queryString"

        // Absent ids read as 0 through getIntValue and are still passed to sendCallback.
        val successCode = params.getIntValue("successCallbackId")
        val errorCode = params.getIntValue("failedCallbackId")

        // Matching ignores case, so "POST" works; any other method sends nothing.
        when (method.toLowerCase()) {
            "get" -> dispatchRequest(successCode, errorCode) { delegate?.get(url, buildHeaders(headers), it) }
            "post" -> {
                // A post whose paramsType is neither json nor queryString dispatches no request.
                if (paramsType == "json") {
                    dispatchRequest(successCode, errorCode) {
                        // Mutates the page's params object; when params is null no key is added
                        // and an empty object is posted.
                        addAccessKey(headers)
                        delegate?.postJson(url, headers ?: JSONObject(), it)
                    }
                }

                if (paramsType == "queryString") {
                    dispatchRequest(successCode, errorCode) { delegate?.postQuery(url, buildHeaders(headers), it) }
                }
            }
        }

    }

    private fun dispatchRequest(successCode: Int, errorCode: Int, function: (OkRetroGeneralCallback<JSONObject>) -> Unit) {
        val callback: OkRetroGeneralCallback<JSONObject> = object : OkRetroGeneralCallback<JSONObject>() {
            override fun onSuccess(data: JSONObject?) {
                sendCallback(successCode, data)
            }

            override fun onError(e: Throwable?) {
                // A null throwable or message reaches the page as the text "null".
                sendCallback(errorCode, e?.message.toString())
            }

            // Ties cancellation of the network callback to this handler's destroyed state.
            override fun isCancel(): Boolean = isDestroyed()
        }

        function(callback)
    }


    private fun buildHeaders(params: JSONObject?): Map<String, String> {
        val headers = HashMap<String, String>()
        // Values go through toString, so nested objects become their JSON text; if iteration
        // throws, the entries copied so far are still returned.
        if (params != null && !params.isEmpty()) {
            try {
                params.forEach { headers[it.key] = it.value.toString() }
            } catch (e: Exception) {
                BLog.d(logTag, "LiveBridgeCallHandlerNetwork.getHeaders(): " + e.message)
            }
        }
        return headers
    }

    private fun addAccessKey(params: JSONObject?) {
        val key = delegate?.getAccessKey()
        if (key != null && params != null) {
            params["accessKey"] = key
        }
    }

    class NetworkHandlerFactory(private val behavior: NetworkBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule {
            return NetworkCallHandler(behavior)
        }
    }

    interface NetworkBehavior : JsHost {
        @WorkerThread
        fun reportLog(logId: String, data: Array<String>)

        @WorkerThread
        fun get(url: String, params: Map<String, String>, callback: OkRetroGeneralCallback<JSONObject>)

        @WorkerThread
        fun postJson(url: String, params: JSONObject, callback: OkRetroGeneralCallback<JSONObject>)

        @WorkerThread
        fun postQuery(url: String, params: Map<String, String>, callback: OkRetroGeneralCallback<JSONObject>)

        @WorkerThread
        fun getAccessKey(): String?
    }


    companion object {
        private const val JS_METHOD_REQUEST = "request"
        private const val JS_METHOD_REPORT = "report"
    }
}
