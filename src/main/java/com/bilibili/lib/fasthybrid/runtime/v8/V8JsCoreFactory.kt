/*
 * Builds a ready V8JsCore: loads the V8 native library from soPath, constructs the core for the
 * runtime, then loads the base script into it, with a timing split after each step.
 */
package com.bilibili.lib.fasthybrid.runtime.v8

import android.content.Context
import app.player.TimeLog
import app.player.V8SoLoader
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.runtime.AppRuntime

/**
 * loaded the lib and create the JSCore Instance
 */
object V8JsCoreFactory {

    fun createJsCore(
        context: Context,
        soPath: String,
        baseScriptInfo: BaseScriptInfo,
        runtime: AppRuntime
    ): V8JsCore {
        val timeLog = TimeLog("time_trace", "createJsCore")
        // Locking on the loader class keeps concurrent callers from running loadV8So at the same
        // time.
        synchronized(V8SoLoader::class.java) {
            V8SoLoader.loadV8So(soPath)
        }
        timeLog.addSplit("SystemLoadSo")
        val v8JsCore = V8JsCore(context, runtime)
        timeLog.addSplitWithHash(v8JsCore.hashCode(), "newV8JsCore")
        v8JsCore.loadBaseScript(baseScriptInfo)
        timeLog.addSplit("loadBase")
        return v8JsCore
    }
}
