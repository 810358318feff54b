/*
 * Shows logs in a WebView that loads an asset page acting as a console. Each log is replayed
 * inside the page by building a `console.<type>(...)` script and passing it to runScript.
 * logToConsole turns values handed over by the JS engine into arguments, and logJsonToConsole does
 * the same for a JSON array of {type, value} entries. The init block enables JavaScript, turns on
 * remote WebView debugging for debug builds on KitKat and later, registers the close bridge and
 * loads the page.
 */
package com.bilibili.lib.fasthybrid.runtime.debugtool

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.bilibili.commons.StringEscaper
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.v8.JNIV8Object
import com.bilibili.lib.v8.JNIV8Undefined

class VConsoleWebView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null) : WebView(context, attributeSet) {

    init {
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(HybridEnv.isDebugApp)
        }
        // Exposed to the page as `vConsoleContainer`; close() only hides the view and does not
        // detach it, so a later toggleConsole sees GONE and attaches again.
        addJavascriptInterface(VConsoleCloseBridge(this), "vConsoleContainer")
        loadUrl("file:///android_asset/vconsole.html")
    }

    class VConsoleCloseBridge(private val webview: VConsoleWebView){
        @JavascriptInterface
        fun close() {
            // JavascriptInterface methods run on a WebView background thread, so the visibility
            // change is posted to the view's thread.
            webview.post {
                webview.visibility = View.GONE
            }
        }
    }

    /**
     * Example: logType "log", args ["a", JNIV8Undefined], parseAsJson false gives
     * `console.log("a",undefined);`.
     */
    fun logToConsole(logArgs: Array<Any>, logType: String, parseAsJson: Boolean) {

        val script = StringBuilder().apply {
            append("console.${logType}(")
            logArgs.forEachIndexed { index, it ->
                when (it) {
                    is JNIV8Object -> {
                        // An engine object whose string form differs from "[object Object]" is
                        // shown as that quoted string; a plain object is rebuilt in the page from
                        // its toDebugJSON text.
                        if (it.toString() != "[object Object]") {
                            this.append("\"${StringEscaper.escapeText(it.toString())}\"")
                        } else {
                            this.append("JSON.parse(\"${StringEscaper.escapeJs(it.toDebugJSON())}\")")
                        }
                    }
                    is JNIV8Undefined -> {
                        this.append("undefined")
                    }
                    is String -> {
                        // Here the string must be valid JSON, or JSON.parse throws in the page and
                        // the console call never runs; unlike logJsonToConsole, there is no try
                        // block.
                        if (parseAsJson) {
                            this.append("JSON.parse(\"${StringEscaper.escapeJs(it)}\")")
                        } else {
                            this.append("\"${StringEscaper.escapeJs(it)}\"")
                        }
                    }
                    else -> {
                        // elements may be null at runtime; print them as "null"
                        this.append("$it")
                    }
                }
                // A comma between arguments and none after the last; an empty array yields
                // `console.log();`.
                if (index < logArgs.size - 1) {
                    this.append(",")
                }
            }
            this.append(");")
        }.toString()

        runScript(script)
    }

    /**
     * Every element must be a JSONObject, or the cast throws. A "type" of "undefined" ignores
     * value, "object" parses value as JSON, and any other type, missing included, becomes a quoted
     * string. Example: entries {object, "[1]"} and {number, "2"} with "warn" give
     * `try{console.warn(JSON.parse("[1]"),"2");}catch(e){console.error(e)}`.
     */
    fun logJsonToConsole(logArgs: JSONArray, logType: String) {

        val script = StringBuilder().apply {
            // The try/catch makes a bad JSON value show up as a console error in the page instead
            // of failing silently.
            append("try{")
            append("console.${logType}(")

            logArgs.forEachIndexed { index, json ->
                val info = json as JSONObject
                val type = info.getString("type")
                when (type) {
                    "undefined" -> {
                        this.append("undefined")
                    }
                    "object" -> {
                        // JSON.parse
                        this.append("JSON.parse(\"${StringEscaper.escapeJs(info.getString("value"))}\")")
                    }
                    else -> {
                        this.append("\"${StringEscaper.escapeJs(info.getString("value"))}\"")
                    }
                }
                if (index < logArgs.size - 1) {
                    this.append(",")
                }
            }
            this.append(");")
            append("}catch(e){")
            append("console.error(e)")
            append("}")
        }.toString()

        runScript(script)
    }

}
