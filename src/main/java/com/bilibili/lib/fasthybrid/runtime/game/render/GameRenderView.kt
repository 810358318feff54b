/*
 * Defines the base view for a game page: a FrameLayout that also receives messages, holds an Int
 * state and acts as a page host. Implementations publish errors and page lifecycle events as Rx
 * streams, load a business package with an optional side effect, and are bound to a HybridContext
 * that attachedContext returns.
 */
package com.bilibili.lib.fasthybrid.runtime.game.render

import android.content.Context
import android.widget.FrameLayout
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.bridge.PageHost
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import rx.Observable

abstract class GameRenderView(context: Context, runtime: Runtime<*>)
    : FrameLayout(context), MessageReceiver, StateHolder<Int>, PageHost {


    abstract val errorObservable: Observable<Throwable>

    abstract val pageLifecycleObservable: Observable<String>

    /**
     * runtimeSideEffect may be null, in which case no load callbacks are passed.
     */
    abstract fun loadBiz(options: LifecycleEventOptions,
                         info: AppPackageInfo,
                         runtimeSideEffect: LoadSideEffect?)

    abstract fun attachContext(context: HybridContext)

    abstract fun updateFlags(flags: RenderFlags): Boolean

    abstract val packageInfo: AppPackageInfo?

    abstract val attachedContext: HybridContext?

    abstract fun recycle()

    companion object
}
