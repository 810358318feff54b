/*
 * Describes a script engine owned by a runtime. It loads a package's business scripts with
 * lifecycle options, extra string pairs and an optional load side effect. It keeps a JsBridge2
 * handler per business name for binding and lookup, unloads a business by name, and is torn down
 * with destroy.
 */
package com.bilibili.lib.fasthybrid.runtime.jscore

import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge2
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.bridge.PageHost

interface JsCore : MessageReceiver, PageHost, StateHolder<Int> {

    val belongingRuntime: Runtime<*>

    /** The bridge that hands the scripts' native calls to the app's abilities. */
    val jsCoreBridge: JsBridge

    fun loadBiz(options: LifecycleEventOptions, gameInfo: AppPackageInfo,
                extras: List<Pair<String, String>>,
                runtimeSideEffect: LoadSideEffect? = null)

    fun unloadBiz(bizName: String)

    fun bindBizHandler(bizName: String, handler: JsBridge2)

    fun getBizHandler(bizName: String): JsBridge2?

    fun destroy()

    companion object
}
