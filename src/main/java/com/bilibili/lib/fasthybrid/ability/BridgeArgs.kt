/*
 * Builds the JSON envelopes that bridge calls answer with, and parses or reads call arguments,
 * ending the call with an error envelope when they fail. Every result carries the keys code, msg
 * and data. Code 102 marks an argument string that is empty or won't parse, and code 103 marks a
 * missing or unreadable parameter. The parse and read helpers report a failure themselves through
 * CallMonitor.onCallEnd with the callback id and then return null, so a caller that gets null
 * should return without ending the call again. Parallel overloads handle org.json and fastjson
 * objects.
 */
package com.bilibili.lib.fasthybrid.ability

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject
import tv.danmaku.android.log.BLog

object BridgeArgs {

    @JvmStatic
    val emptyObject : JSONObject = JSONObject()

    @JvmStatic
    fun wrapResult(innerResult : Any, code:Int = 0, message : String = ""):JSONObject{
        val result = JSONObject()
        result.put("code", code)
        result.put("msg", message)
        result.put("data", innerResult)
        return result
    }

    @JvmStatic
    fun wrapResult(innerResult : com.alibaba.fastjson.JSONObject, code:Int, message : String):com.alibaba.fastjson.JSONObject{
        val result = com.alibaba.fastjson.JSONObject()
        result.put("code", code)
        result.put("msg", message)
        result.put("data", innerResult)
        return result
    }

    @JvmStatic
    fun invalidArgResult(methodName: String, json:String?):JSONObject{
        return wrapResult(emptyObject, 102, "invalid $methodName arg : ${json}")
    }

    @JvmStatic
    fun parseJsonArg(methodName: String, json:String?,
                     callbackId: String?, invoker: CallMonitor?) : JSONObject?{
        var argsObj : JSONObject? = null
        // TextUtils.isEmpty is true for both null and zero-length text, so a missing argument
        // string is answered with code 102 before any parsing happens.
        if(TextUtils.isEmpty(json)){
            BLog.w("fastHybrid", "invalid $methodName arg : ${json}")
            invoker?.onCallEnd(invalidArgResult(methodName, json), callbackId)
            return null
        }
        // Any parse exception, such as text that is not a JSON object, becomes the same 102 answer
        // instead of propagating to the bridge.
        try {
            argsObj = JSONObject(json)
        }catch (e:Exception){
            BLog.w("fastHybrid", "${e.message} / invalid $methodName arg, parse fail : ${json}")
            invoker?.onCallEnd(invalidArgResult(methodName, json), callbackId)
            return null
        }
        return argsObj
    }

    @JvmStatic
    fun <T> parseTypedArg(methodName: String, json:String?,
                         callbackId: String?, invoker: CallMonitor?, clazz : Class<T>) : T?{
        var argObj : T? = null
        if(TextUtils.isEmpty(json)){
            BLog.w("fastHybrid", "invalid $methodName arg : ${json}")
            invoker?.onCallEnd(invalidArgResult(methodName, json), callbackId)
            return null
        }
        try {
            argObj = JSON.parseObject(json, clazz)
        }catch (e:Exception){
            BLog.w("fastHybrid", "${e.message} / invalid $methodName arg, parse fail : ${json}")
            invoker?.onCallEnd(invalidArgResult(methodName, json), callbackId)
            return null
        }
        return argObj
    }

    @JvmStatic
    fun reportMissingParams(methodName: String, callbackId: String?, invoker: CallMonitor?, vararg paramsName: String){
        // Ends the call with the 103 envelope when an invoker is present; with a null invoker
        // nothing is reported and the caller only sees its own null.
        invoker?.onCallEnd(missingParamsResult(methodName, *paramsName), callbackId)
    }

    @JvmStatic
    fun missingParamsResult(methodName: String, vararg paramsName: String):JSONObject{
        // joinToString separates names with a comma and a space, so the names url and delta for
        // navigateTo give "invalid navigateTo params : url, delta".
        return wrapResult(emptyObject, 103, "invalid $methodName params : ${paramsName.joinToString()}")
    }

    /**
     * 从FastJSON的JSONObject中获取参数
     */
    @JvmStatic
    fun <T>readFastJsonParam(jsonObject: com.alibaba.fastjson.JSONObject, key: String, defaultValue: T,
                        methodName: String, callbackId: String?, receiver: CallMonitor, optional: Boolean = false): T? {
        // An absent key is not an error when optional is set, and defaultValue is returned as is.
        // Otherwise the key is reported missing with code 103 and null is returned.
        if (!jsonObject.containsKey(key)) {
            return if (optional) {
                defaultValue
            } else {
                reportMissingParams(methodName, callbackId, receiver, key)
                null
            }
        }
        // defaultValue only selects which typed getter runs, by its runtime type, and its value is
        // returned only for an absent optional key. A null defaultValue, or a type outside the
        // listed ones, reaches the else branch and throws instead of reporting.
        return when (defaultValue) {
            is Int -> {
                // A present key whose value the getter can't convert is reported like an absent
                // key, so callers see code 103 in both cases.
                try {
                    jsonObject.getInteger(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is Long -> {
                try {
                    jsonObject.getLong(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is Boolean -> {
                try {
                    jsonObject.getBoolean(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is Double -> {
                try {
                    jsonObject.getDouble(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is Float -> {
                try {
                    jsonObject.getFloat(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is String -> {
                try {
                    jsonObject.getString(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            is com.alibaba.fastjson.JSONObject -> {
                try {
                    jsonObject.getJSONObject(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, receiver, key)
                    null
                }
            }
            else -> {
                throw RuntimeException("this type unsupported yet, $defaultValue")
            }
        } as? T
    }

    /**
     * 从org.json的JSONObject中获取参数
     */
    @JvmStatic
    fun <T>readFastJsonParam(jsonObject: org.json.JSONObject, key: String, defaultValue: T,
                        methodName: String, callbackId: String?, invoker: CallMonitor?, optional: Boolean = false): T? {
        // org.json variant with the same missing-key and default rules. The invoker may be null
        // here, and then failures come back only as null with no answer sent.
        if (!jsonObject.has(key)) {
            return if (optional) {
                defaultValue
            } else {
                reportMissingParams(methodName, callbackId, invoker, key)
                null
            }
        }
        return when (defaultValue) {
            is Int -> {
                try {
                    jsonObject.getInt(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is Long -> {
                try {
                    jsonObject.getLong(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is Boolean -> {
                try {
                    jsonObject.getBoolean(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is Double -> {
                try {
                    jsonObject.getDouble(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is Float -> {
                try {
                    // org.json has no float getter, so the value is read as a double and narrowed;
                    // 0.1 becomes the nearest float, 0.1f.
                    jsonObject.getDouble(key).toFloat()
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is String -> {
                try {
                    jsonObject.getString(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            is org.json.JSONObject -> {
                try {
                    jsonObject.getJSONObject(key)
                } catch (ex: Throwable) {
                    reportMissingParams(methodName, callbackId, invoker, key)
                    null
                }
            }
            else -> {
                throw RuntimeException("this type unsupported yet, $defaultValue")
            }
        } as? T
    }

}
