/*
 * Builds JavaScript call and loader strings from Kotlin arguments and runs them in a system
 * WebView, an X5 WebView, a V8 engine or a canvas runtime. buildCallScript turns a receiver, a
 * function name and arguments into a receiver.func(...); statement. JSON and JsObject arguments
 * are inlined, and all other arguments are quoted after escapeJsString. buildScriptLoader and
 * buildScriptBundle produce script-tag injectors or inline code. The WebView paths move to the
 * main looper through mainHandler before evaluating. The V8 and canvas paths call runScript
 * directly and adapt results through V8Engine.ValueCallback.
 */
package com.bilibili.lib.fasthybrid.utils

import android.os.Build
import android.os.Looper
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.bcanvas.EjectaGlobalsInstaller
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.JsObject
import com.bilibili.lib.v8.JNIV8GenericObject
import com.bilibili.lib.v8.JNIV8Undefined
import com.bilibili.lib.v8.V8Engine
import com.tencent.smtt.sdk.WebView as X5WebView
import kotlin.Pair
import tv.danmaku.android.log.BLog

/**
 * An empty script is ignored. Otherwise the script is evaluated on the main thread, and when it is
 * called from another thread the work is posted, so onCompleted fires later.
 */
fun WebView.runScript(jsScript: String, onCompleted: ((String?) -> Unit)? = null) {
    if (jsScript.isEmpty()) {
        return
    }
    fun invokeScript() {
        // loadUrl needs the javascript: scheme, and evaluateJavascript receives the same prefixed
        // string.
        val script = if (jsScript.startsWith("javascript")) {
            jsScript
        } else {
            "javascript:$jsScript"
        }
        // evaluateJavascript is used only from KitKat on. Below KitKat, or when it throws, loadUrl
        // runs the script instead and onCompleted is never invoked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                this.evaluateJavascript(
                    script,
                    ValueCallback {
                        onCompleted?.invoke(it)
                    })
                // Returning here skips the loadUrl fallback after a successful evaluate.
                return
            } catch (e: Exception) {
                SmallAppReporter.reportEvent("communication", "webviewRunScript", msg = e.message, success = !(true))
                BLog.w("evaluateJavascript", "evaluateJavascript error", e)
            }
        }

        this.loadUrl(script)
    }
    // Callers off the main looper post the work so the WebView is only touched on the main thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler.post(Function0Runnable(::invokeScript))
    } else {
        invokeScript()
    }
}

/**
 * Follows the same flow as the system WebView variant but has no SDK check and no loadUrl
 * fallback. If evaluate throws, the error is only reported and logged, and onCompleted never runs.
 */
fun X5WebView.runScript(jsScript: String, onCompleted: ((String?) -> Unit)? = null) {

    if (jsScript.isEmpty()) {
        return
    }

    fun invokeScript() {

        val script = if (jsScript.startsWith("javascript")) {
            jsScript
        } else {
            "javascript:$jsScript"
        }
        try {
            this.evaluateJavascript(
                script,
                com.tencent.smtt.sdk.ValueCallback {
                onCompleted?.invoke(it)
            })
            return
        } catch (e: Exception) {
            SmallAppReporter.reportEvent("communication", "x5WebviewRunScript", msg = e.message, success = !(true))
            BLog.w("evaluateJavascript", "evaluateJavascript error", e)
        }
    }

    if (Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler.post(Function0Runnable(::invokeScript))
    } else {
        invokeScript()
    }
}

/**
 * A non-null onCompleted makes buildCallScript insert a leading false argument. The callback
 * receives the evaluated result as text.
 */
fun WebView.callFunction(receiverObjName: String, funcName: String,
                 onCompleted: ((String?) -> Unit)?,
                 vararg params: Any? ) {
    runScript(buildCallScript(receiverObjName, funcName, onCompleted != null, *params), onCompleted)
}

fun X5WebView.callFunction(receiverObjName: String, funcName: String,
                 onCompleted: ((String?) -> Unit)?,
                 vararg params: Any? ) {
    runScript(buildCallScript(receiverObjName, funcName, onCompleted != null, *params), onCompleted)
}

/**
 * Joins every entry into one script and evaluates it once. shouldTrace makes only the last entry
 * signal that loading is done.
 */
fun WebView.runScriptList(scriptMap: List<Pair<String, String>>,
                  shouldTrace: Boolean, onCompleted: ((String?) -> Unit)?) {
    runScript(buildScriptBundle(scriptMap, shouldTrace), onCompleted)
}

/**
 * Injects a script tag whose src is path. onCompleted receives the result of evaluating the
 * injector itself.
 */
fun X5WebView.loadX5Script(scriptName: String,
                 path: String, onCompleted: ((String?) -> Unit)?) {
    runScript(buildScriptLoader(path), onCompleted)
}

/**
 * Runs the script under the given name. When a callback is given, it receives the engine's value.
 */
fun V8Engine.runV8Script(script: String, name: String,
                            callback: ((Any?) -> Unit)?) {
    this.runScript(script, name, Function1ValueCallback {
        callback?.invoke(it)
    })
}

/**
 * Loads path through the engine's require and hands the resulting value to callback.
 */
fun V8Engine.requireV8Script(path: String,
                    callback: ((Any?) -> Unit)?)  {
    this.require(path, Function1ValueCallback {
        callback?.invoke(it)
    })
}

/**
 * The script is named receiver.func, for example a.b. With no callback, runScript gets null
 * instead of a wrapper, and no leading false argument is added.
 */
fun V8Engine.callV8Function(receiverObjName: String, funcName: String,
                   callback: ((Any?) -> Unit)?, vararg params: Any?) {
    val script = buildCallScript(receiverObjName, funcName, callback != null,  *params)
    if (callback == null) {
        this.runScript(script,
            receiverObjName.plus(".").plus(funcName) ,null)
    } else {
        this.runScript(script,
            receiverObjName.plus(".").plus(funcName) ,Function1ValueCallback {
            callback(it)
        })
    }
}

/**
 * Unlike callV8Function, this runs under the name runtime.js, converts results with valueToString,
 * and logs exceptions thrown by runScript instead of propagating them.
 */
fun V8Engine.callV8FunctionStringResult(receiverObjName: String, funcName: String,
                   callback: ((String?) -> Unit)?, vararg params: Any?) {
    val script = buildCallScript(receiverObjName, funcName, callback != null,  *params)
    try {
        if (callback != null) {
            this.runScript(script, "runtime.js", object : V8Engine.ValueCallback {
                override fun onReceiveValue(value: Any?) {
                    callback.invoke(valueToString(value))
                }
            })
        } else {
            this.runScript(script, "runtime.js", null)
        }
    } catch (e: Exception) {
        BLog.w("fastHybrid", "run script error : $e")
    }

}

/**
 * As callV8FunctionStringResult, for a caller that takes the result as text: no result is empty text.
 */
fun V8Engine.callV8FunctionForResult(receiverObjName: String, funcName: String,
                   callback: ((String) -> Unit)?, vararg params: Any?) {
    // callback?.let keeps a null callback null, so no leading false argument is added.
    callV8FunctionStringResult(receiverObjName, funcName, callback?.let { { result: String? -> it(result ?: "") } }, *params)
}

/**
 * Null and JS undefined map to null. Generic V8 objects serialize through toJSON, and any other
 * value uses toString.
 */
private fun valueToString(value: Any?) : String? {
    if (value == null || value is JNIV8Undefined) {
            return null
        }
    return if (value is JNIV8GenericObject) {
        value.toJSON()
    } else
        value.toString()
}

/**
 * Behaves like callV8FunctionStringResult on the canvas installer, except that non-null results
 * always use toString and never toJSON.
 */
fun EjectaGlobalsInstaller.callCanvasFunction(receiverObjName: String, funcName: String,
                   callback: ((String?) -> Unit)?, vararg params: Any?) {
    val script = buildCallScript(receiverObjName, funcName, callback != null,  *params)
    try {
        if (callback != null) {
            this.runScript(script, "runtime.js", object : V8Engine.ValueCallback {
                override fun onReceiveValue(value: Any?) {
                    if (value == null || value is JNIV8Undefined) {
                        callback.invoke(null)
                    } else {
                        callback.invoke(value.toString())
                    }
                }
            })
        } else {
            this.runScript(script, "runtime.js", null)
        }
    } catch (e: Exception) {
        BLog.w("fastHybrid", "run script error : $e")
    }
}

/**
 * createElement and appendChild are called through Document.prototype rather than through
 * document's own properties. The url is escaped to fit inside a single-quoted literal.
 */
private fun buildScriptLoader(url: String) : String {
    return """
        (function() {
        var script=Document.prototype.createElement.call(document, 'script');
        script.setAttribute('type','text/javascript');
        script.setAttribute('charset','utf-8');
        script.setAttribute('src', '${escapeJsString(url)}');
        Document.prototype.appendChild.call(document.head, script);
         })();
    """.trimIndent()
}

private fun buildScriptBundle(scripts: List<Pair<String, String>>,
                              shouldTrace: Boolean ) : String {
    val builder = StringBuilder()
    scripts.forEachIndexed { index, script ->
        val scriptUrl = script.first
        val scriptContent = script.second
        if (scriptContent.isInFilesDir(BiliContext.application!!)) {
            // With shouldTrace, only the last entry calls __scriptLoadDetector.bizLoadFinished,
            // either on its tag's load event or right after its inline code.
            if (index == scripts.size.minus(1) && shouldTrace) {
                builder.append("""
                (function() {
                    var script=Document.prototype.createElement.call(document, 'script');
                    script.setAttribute('type','text/javascript');
                    script.setAttribute('charset','utf-8');
                    script.setAttribute('src', 'file://${escapeJsString(scriptContent)}');
                    script.addEventListener('load', function(){
                        __scriptLoadDetector.bizLoadFinished();
                    });
                    Document.prototype.appendChild.call(document.head, script);
                })();
            """.trimIndent())
            } else {
                builder.append("""
                (function() {
                    var script=Document.prototype.createElement.call(document, 'script');
                    script.setAttribute('type','text/javascript');
                    script.setAttribute('charset','utf-8');
                    script.setAttribute('src', 'file://${escapeJsString(scriptContent)}');
                    Document.prototype.appendChild.call(document.head, script);
                })();
            """.trimIndent())
            }
        } else if (index == scripts.size.minus(1) && shouldTrace) {
            builder.append(scriptContent).append("__scriptLoadDetector.bizLoadFinished();")
        } else {
            // Inline entries are joined with no separator, so each one must end its own statement.
            builder.append(scriptContent)
        }

    }
    return builder.toString()

}

private fun escapeJsString(value: String): String {
    val sb = StringBuilder(value.length + 16)
    for (c in value) {
        if (c < ' ' || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
            || c == '\u2028' || c == '\u2029') {
            // For example, a newline gives the hex string a, which is padded to 000a.
            sb.append("\\u").append(Integer.toHexString(c.toInt()).padStart(4, '0'))
        } else {
            sb.append(c)
        }
    }
    return sb.toString()
}

/**
 * For example, ("a", "f", true, "x", null) gives a.f(false,'x');. Null arguments are dropped
 * entirely rather than passed as null, so later arguments shift left.
 */
private fun buildCallScript(receiverObjName: String, funcName: String,
                    shouldTrace: Boolean, vararg params: Any?) : String {

    val builder = StringBuilder().append(receiverObjName)
        .append(".").append(funcName).append('(')
    if (shouldTrace) {
        builder.append(false).append(",")
    }
    for (arg in params) {
        if (arg != null) {
            when {
                // fastjson values are serialized to JSON text and org.json values through
                // toString, and both are inlined unquoted as JS literals.
                arg is JSONObject || arg is JSONArray -> builder.append(JSON.toJSONString(arg))
                arg is org.json.JSONObject || arg is org.json.JSONArray -> builder.append(arg.toString())
                // A JsObject contributes its raw expression string without quotes.
                arg is JsObject -> {
                    val jsObjStr = arg.jsObjectString
                    builder.append(jsObjStr)
                }
                else -> {
                    builder.append("'").append(escapeJsString(arg.toString())).append("'")
                }
            }
            builder.append(',')
        }
    }
    // only a trailing separator is dropped; all-null arguments leave the '(' in place
    if (builder.endsWith(',')) {
        builder.deleteCharAt(builder.length - 1)
    }
    builder.append(");")
    val script = builder.toString()
    // The full script is logged only on the test channel.
    if (HybridEnv.isTestChannel) {
        Log.i("fastHybrid", "evaluateJavascript: script=$script")
    }
    return script
}
