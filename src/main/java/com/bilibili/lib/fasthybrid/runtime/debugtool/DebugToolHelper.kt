/*
 * Routes JavaScript console calls from a V8 engine into the app's VConsoleWebView. When DebugTool
 * reports debug on for the app, injectConsole builds a fresh console object whose log, debug,
 * info, error, warn, assert and trace fields are native functions, each backed by a
 * ConsoleLogHandler bound to that log type. A call then flows handler, forwardLog, deliverLog,
 * then DebugTool.getConsole(clientID).logToConsole. The enabled check reads DebugTool's in-memory
 * map, so DebugTool.updateEnabled must have run first for the console to be injected.
 */
package com.bilibili.lib.fasthybrid.runtime.debugtool

import com.bilibili.lib.bcanvas.EjectaV8Engine
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.v8.JNIV8Function
import com.bilibili.lib.v8.JNIV8GenericObject
import com.bilibili.lib.v8.JNIV8Object
import com.bilibili.lib.v8.V8Engine

object DebugToolHelper {
    /**
     * Hands the call to deliverLog on the given helper instance; the handlers always pass
     * DebugToolHelper itself.
     */
    fun forwardLog(helper: DebugToolHelper, appInfo: AppInfo, logType: String, args: Array<Any>) {
        helper.deliverLog(appInfo, logType, args)
    }

    /**
     * The new object holds only the seven log functions plus isDebug, and it replaces whatever
     * console the global object had before.
     */
    fun injectConsole(v8Engine: V8Engine, appInfo: AppInfo) {
        if (DebugTool.isDebugEnabled(appInfo)) {
            val console =
                JNIV8GenericObject.Create(v8Engine)
            console.setV8Field(
                "log",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "log")
                )
            )
            console.setV8Field(
                "debug",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "debug")
                )
            )
            console.setV8Field(
                "info",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "info")
                )
            )
            console.setV8Field(
                "error",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "error")
                )
            )
            console.setV8Field(
                "warn",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "warn")
                )
            )
            console.setV8Field(
                "assert",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "assert")
                )
            )
            console.setV8Field(
                "trace",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "trace")
                )
            )
            // isDebug true marks the injected object; the disabled branch sets the same field to
            // false on whatever console is present.
            console.setV8Field("isDebug", true)
            v8Engine.globalObject.setV8Field("console", console)
        } else {
            // When debug is off, no console is built; an existing console is only marked, and a
            // missing or non-JNIV8Object field is left alone.
            val obj = v8Engine.globalObject.getV8Field("console")
            if (obj != null && obj is JNIV8Object) {
                obj.setV8Field("isDebug", false)
            }
        }
    }

    /**
     * Same construction as the V8Engine overload, but the console is read from and written to
     * jsBridge.dataContext instead of the global object.
     */
    fun injectConsole(v8Engine: EjectaV8Engine, appInfo: AppInfo) {
        if (DebugTool.isDebugEnabled(appInfo)) {
            val console =
                JNIV8GenericObject.Create(v8Engine)
            console.setV8Field(
                "log",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "log")
                )
            )
            console.setV8Field(
                "debug",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "debug")
                )
            )
            console.setV8Field(
                "info",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "info")
                )
            )
            console.setV8Field(
                "error",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "error")
                )
            )
            console.setV8Field(
                "warn",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "warn")
                )
            )
            console.setV8Field(
                "assert",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "assert")
                )
            )
            console.setV8Field(
                "trace",
                JNIV8Function.Create(
                    v8Engine,
                    ConsoleLogHandler(appInfo, "trace")
                )
            )
            console.setV8Field("isDebug", true)
            v8Engine.jsBridge.dataContext.setV8Field("console", console)
        } else {
            val obj = v8Engine.jsBridge.dataContext.getV8Field("console")
            if (obj != null && obj is JNIV8Object) {
                obj.setV8Field("isDebug", false)
            }
        }
    }

    /**
     * Each instance is bound to one app and one log type; Callback forwards all JS arguments
     * unchanged and returns null to the engine.
     */
    class ConsoleLogHandler(private val appInfo: AppInfo, private val logType: String) :
        JNIV8Function.Handler {
        override fun Callback(receiver: Any?, arguments: Array<Any>): Any? {
            forwardLog(DebugToolHelper, appInfo, logType, arguments)
            return null
        }
    }

    /**
     * Drops the log silently when no console exists for this client ID; isGame becomes
     * parseAsJson, so for games, String arguments are read as JSON text.
     */
    private fun deliverLog(appInfo: AppInfo, logType: String, args: Array<Any>) {
        DebugTool.getConsole(appInfo.clientID)?.logToConsole(args, logType, appInfo.isGame)
    }
}
