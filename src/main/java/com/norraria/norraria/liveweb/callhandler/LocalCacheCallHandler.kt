/*
 * Serves the page's localCache bridge call by reading operation, key, value and two callback ids
 * from the JSON data and mapping the operation onto LocalCacheBehavior. handleMethod first lets
 * the base acknowledge callbackId. The behavior call then runs in a task posted through
 * HandlerFactory. Its CacheResponse goes to successCallbackId, or as a message object to
 * failCallbackId.
 */
package com.norraria.norraria.liveweb.callhandler

import android.support.annotation.WorkerThread
import app.player.HandlerFactory
import app.player.JsHost
import com.alibaba.fastjson.JSONObject
import com.bilibili.common.webview.js.JsBridgeModule
import com.bilibili.common.webview.js.JsBridgeModuleFactory

/**
 * 本地存储数据.
 */
class LocalCacheCallHandler(behavior: LocalCacheBehavior) : LiveBridgeCallHandlerBase<LocalCacheCallHandler.LocalCacheBehavior>(behavior) {

    companion object {
        private const val FUNC_LOCAL_CACHE = "localCache"
        private const val KEY_OPERATION = "operation"
        private const val KEY_KEY = "key"
        private const val KEY_VALUE = "value"
    }

    override fun getMethodNames(): Array<String> {
        return arrayOf(FUNC_LOCAL_CACHE)
    }

    override fun handleMethod(method: String, data: JSONObject?, callbackId: String?) {
        super.handleMethod(method, data, callbackId)
        if (FUNC_LOCAL_CACHE == method) {
            handleLocalCacheOperation(data)
        }
    }

    // 处理本地存储的操作
    private fun handleLocalCacheOperation(data: JSONObject?) {
        if (data != null) {
            // getIntValue yields 0 when an id is absent, so a missing id still leads to a callback
            // sent to id 0.
            val failCallbackId = data.getIntValue("failCallbackId")
            val successCallbackId = data.getIntValue("successCallbackId")
            // A missing key or value becomes an empty string, so set without a value stores "".
            val key = data.getString(KEY_KEY) ?: ""
            val value = data.getString(KEY_VALUE) ?: ""
            // An unknown or missing operation matches no branch, so nothing runs and neither
            // callback id is called; null data likewise does nothing.
            when (data.getString(KEY_OPERATION)) {
                "get" -> postResult(successCallbackId, failCallbackId) {
                    delegate?.get(key)
                }// 获取数据
                "set" -> postResult(successCallbackId, failCallbackId) {
                    delegate?.put(key, value)
                }// 存储数据
                "remove" -> postResult(successCallbackId, failCallbackId) {
                    delegate?.remove(key)
                }// 删除数据
                "clear" -> postResult(successCallbackId, failCallbackId) {
                    delegate?.clear()
                }// 删除所有
            }
        }
    }

    private fun postResult(successCallbackId: Int, failCallbackId: Int, block: CacheResponseBlock) {
        // The behavior call happens inside the posted block, not directly in handleMethod;
        // LocalCacheBehavior is marked @WorkerThread.
        HandlerFactory.post(3) {
            val response = block()
            // A null response, as when delegate is null, sends no callback at all. Example: get on
            // key k returning CacheResponse(true, "v") calls back successCallbackId with "v";
            // CacheResponse(false, message = "m") sends {"message":"m"} to failCallbackId.
            if (response != null) {
                if (response.success) {
                    sendCallback(successCallbackId, response.value)
                } else {
                    val json = JSONObject()
                    json["message"] = response.message
                    sendCallback(failCallbackId, json)
                }
            }
        }
    }

    class LocalCacheHandlerFactory(private val behavior: LocalCacheBehavior) : JsBridgeModuleFactory {
        override fun createModule(): JsBridgeModule {
            return LocalCacheCallHandler(behavior)
        }
    }

    @WorkerThread
    interface LocalCacheBehavior : JsHost {
        // 获取数据
        operator fun get(key: String): CacheResponse

        // 设置数据
        fun put(key: String, value: String): CacheResponse

        // 删除数据
        fun remove(key: String): CacheResponse

        // 删除所有
        fun clear(): CacheResponse
    }

    data class CacheResponse(
            val success: Boolean,
            val value: String  = "",
            /**错误信息*/
            val message: String = ""
    )
}

private typealias CacheResponseBlock = () -> LocalCacheCallHandler.CacheResponse?
