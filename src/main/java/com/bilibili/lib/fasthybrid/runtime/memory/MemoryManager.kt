/*
 * Turns memory-warning levels, whether passed in by callers or raised by the V8 engine's
 * out-of-memory hook, into one Rx pipeline. The pipeline runs the filter callbacks, then on the
 * main thread may show a toast, send a report and notify teenagers mode, and signals a latch two
 * seconds later. register must run first, because onMemoryWarning drops every level until it has.
 * A caller that raises the engine code blocks until that delayed signal arrives.
 */
package com.bilibili.lib.fasthybrid.runtime.memory

import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ActivityTracker
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.v8.V8Engine
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import app.player.ErrorReporter2
import app.player.ToastHelper
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object MemoryManager {
    /**
     * High bits of the engine code: 0x40 or 0x0F gives 0x4F (79), which the pipeline tells apart
     * from the plain level 15.
     */
    var BASE_CODE = 0x40
        private set

    /**
     * Serialized because onNext can be called from different threads, such as the V8 OOM callback.
     */
    private val memoryWarnings =
        PublishSubject.create<Int>().toSerialized()

    /**
     * Each callback runs for every level on the emitting thread, before the hop to the main
     * thread.
     */
    private val filters by
        lazy {
            CopyOnWriteArrayList<(Int) -> Unit>()
        }

    /**
     * Counted down once, either when a 79 reaches the subscriber or on any pipeline error. It is
     * never replaced, so every wait after that returns at once.
     */
    private var closeLatch = CountDownLatch(1)

    /**
     * Every V8 out-of-memory report, fatal or not, becomes code 79, and its message is ignored.
     */
    private val oomHandler = object : V8Engine.OOMHandler {
        override fun onOOM(message: String, fatal: Boolean) {
            onMemoryWarning(BASE_CODE or 0x0F)
        }
    }

    /**
     * True until register has built the pipeline. onMemoryWarning emits only while it is false,
     * and the flag also keeps a second register call from subscribing again.
     */
    private var enabled = true

    /**
     * Shared by register and onMemoryWarning, so emitting and flipping the flag never interleave.
     */
    private val lock = Any()

    fun register() {
        synchronized(lock) {
            if (enabled) {
                memoryWarnings
                    .map { level ->
                        filters.forEach { it(level) }
                        level
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { level ->
                        if (level == 15 || level == (BASE_CODE or 0x0F)) {
                            val pageContainer = ActivityTracker.getCurrentPageContainer()
                            val isInnerApp = pageContainer?.appInfo?.isInnerApp
                            // A null flag, meaning no current page container, shows no toast and
                            // is reported with state 1.
                            if (isInnerApp == false) {
                                BiliContext.application?.apply {
                                    ToastHelper.showLong(
                                        this,
                                        getString(AppResources.string.small_app_memory_kill)
                                    )
                                }
                            }
                            SmallAppReporter.reportEvent(
                                "HandleMemoryWarning", "CloseAppRuntime",
                                kv = *arrayOf(
                                    "type", if (level == 15) "1" else "2",
                                    "inner", if (level == 15) "false" else "true",
                                    "state", if (isInnerApp == null) "1" else "0",
                                    "iapp", if (isInnerApp == true) "1" else "0"
                                )
                            )
                            // Level 15 notifies with false and 79 with true.
                            if (level == 15) {
                                FastHybridManager.notifyTeenagersMode(false)
                            } else if (level == (BASE_CODE or 0x0F)) {
                                FastHybridManager.notifyTeenagersMode(true)
                            }
                        }
                        level
                    }
                    .subscribeOn(Schedulers.newThread())
                    .delay(2000, TimeUnit.MILLISECONDS)
                    .subscribe(
                        {
                            if (it == (BASE_CODE or 0x0F))
                                closeLatch.countDown()
                        },
                        {
                            // Releasing the latch on error keeps a waiting caller from blocking
                            // forever.
                            closeLatch.countDown()
                            ErrorReporter2.report(it)
                            SmallAppReporter.reportEvent(
                                "HandleMemoryWarning", "MonitorError",
                                msg = it.message
                            )
                        }
                    )
                enabled = false
                // Hooked only after enabled flips, so an OOM arriving from now on is emitted
                // rather than dropped.
                V8Engine.registerOOMHandler(oomHandler)
            }
        }
    }

    fun onMemoryWarning(level: Int) {
        val emitted = synchronized(lock) {
            if (!enabled) {
                memoryWarnings.onNext(level)
                true
            } else false
        }
        // Only code 79 waits. For example, level 15 returns right away, and nothing waits when the
        // level was dropped.
        if (emitted && level == (BASE_CODE or 0x0F)) {
            // block until the warning has passed through the pipeline
            closeLatch.await()
        }
    }

}
