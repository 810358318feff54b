/*
 * Holds one Application reference, activity lifecycle tracking and a named instance registry, all
 * behind static entry points. attach registers a single ActivityLifecycleCallback with the
 * application. That callback counts live and started activities, keeps the resumed activity in a
 * weak reference, and passes each event on to added raw lifecycle callbacks and
 * ActivityStateCallback subclasses. Foreground and visibility queries read those counters, and
 * getInstance, putInstance and hasInstance go through a lazily built InstanceRegistry. Attaching a
 * different Application resets the counters, drops every callback and clears the registry.
 */
package com.bilibili.base

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.MainThread
import android.support.annotation.RestrictTo
import android.support.v4.os.TraceCompat
import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Simple/Risky/Convenience Application Container
 */
object BiliContext {

    /**
     * Reads the process name afresh on every call, without the cached value that getProcessName
     * and getProcessNameJvm return.
     */
    @JvmStatic
    fun processNameOf(context: BiliContext): String {
        return context.readProcessName()
    }

    @JvmStatic
    fun getProcessName(): String {
        return getMyProcessName2()
    }

    @JvmStatic
    fun isInForeground(): Boolean {
        // The counter rises on create and falls on destroy, so this stays true while any activity
        // instance exists, even a stopped one.
        return lifecycleCallback.foregroundCount > 0
    }

    @JvmStatic
    fun isVisible(): Boolean {
        // True while at least one activity is between onStart and onStop.
        return lifecycleCallback.visibleCount > 0
    }

    /**
     * Attaching the same instance again does nothing. A different instance is swapped in after the
     * old registration, counters, top activity and all added callbacks are reset and the registry
     * is cleared; that clear throws IllegalStateException off the main thread.
     */
    @JvmStatic
    @MainThread
    fun attach(app: Application) {
        val old = attachedApp
        if (old == null) {
            app.registerActivityLifecycleCallbacks(lifecycleCallback)
            attachedApp = app
        } else if (old !== app) {
            old.unregisterActivityLifecycleCallbacks(lifecycleCallback)

            // Resetting before registering with the new app keeps counts from the old app's
            // activities out of the new totals.
            lifecycleCallback.reset()
            getGlobals2().clear()

            Log.w("BiliContext", "re-attach application! replace `$old` to `$app`")

            app.registerActivityLifecycleCallbacks(lifecycleCallback)
            attachedApp = app
        }
    }

    @JvmStatic
    fun getApplication(): Application? {
        // Before attach, falls back to the hidden ActivityThread.currentApplication, called
        // through MainThread2; any Throwable from it gives null.
        return attachedApp ?: MainThread2.runOnMainThreadAndWait {
            try {
                ActivityThread.currentApplication()
            } catch (t: Throwable) {
                null
            }
        }
    }

    @JvmStatic
    fun getProcessNameJvm(): String {
        return getMyProcessName2()
    }

    @JvmStatic
    fun getTopActivity(): Activity? {
        // Null before any resume, after reset, or once the weak reference is cleared on destroy or
        // collected.
        return lifecycleCallback.topActivity?.get()
    }

    @JvmStatic
    fun getLastActivityName(): String {
        // Empty string until a previous activity name has been recorded.
        return lifecycleCallback.lastActivityName ?: ""
    }

    @JvmStatic
    fun hasInstance(key: String): Boolean {
        return getGlobals2().hasKey(key)
    }

    @JvmStatic
    @Throws(ClassCastException::class)
    fun <T> getInstance(name: String): T? {
        @Suppress("UNCHECKED_CAST")
        return getGlobals2().getOrCreate(name) as T?
    }

    @JvmStatic
    @MainThread
    fun <T : Any> putInstance(name: String, o: T) {
        // Must run on the main thread with an unused name; otherwise the registry throws
        // IllegalStateException.
        getGlobals2().put(name, o)
    }

    @JvmStatic
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun addLifecycleCallback(callback: Application.ActivityLifecycleCallbacks?) {
        lifecycleCallback.add(callback)
    }

    @JvmStatic
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun removeLifecycleCallback(callback: Application.ActivityLifecycleCallbacks?) {
        lifecycleCallback.remove(callback)
    }

    @JvmStatic
    fun addStateCallback2(callback: ActivityStateCallback) {
        lifecycleCallback.addStateCallback(callback)
    }

    private fun readProcessName(): String {
        return try {
            // First source: ActivityThread's own process name, read through MainThread2.
            MainThread2.runOnMainThreadAndWait {
                ActivityThread.currentActivityThread().processName
            }
        } catch (t: Throwable) {
            // fall back to the command line of this process
            try {
                // Reads up to 2048 bytes and keeps the text before the first zero byte, since the
                // command line is NUL-terminated. With no zero byte, indexOf gives -1, the String
                // constructor throws, and the catch returns packageNameOf().
                val cmdline = ByteArray(2048)
                FileInputStream(File("/proc/self/cmdline")).use { it.read(cmdline) }

                if (cmdline.isNotEmpty()) String(cmdline, 0, cmdline.indexOf(0)) else packageNameOf()
            } catch (t: Throwable) {
                packageNameOf()
            }
        }
    }

    /**
     * Turns counter changes into edge events. Enter fires only on 0 to 1, and exit fires when a
     * positive count drops to 0. Changes such as 1 to 2 or 2 to 1 fire nothing.
     */
    open class ForegroundStateAdapter : ActivityStateCallback() {

        final override fun onForegroundChanged(activity: Activity, before: Int, after: Int) {
            when {
                before == 0 && after == 1 -> onEnterForeground()
                before > 0 && after == 0 -> onExitForeground()
            }
        }

        final override fun onVisibilityChanged(activity: Activity, before: Int, after: Int) {
            when {
                before == 0 && after == 1 -> onEnterVisible()
                before > 0 && after == 0 -> onExitVisible()
            }
        }

        open fun onEnterVisible() {}

        open fun onExitForeground() {}

        open fun onEnterForeground() {}

        open fun onExitVisible() {}
    }

    /**
     * Every hook is a no-op by default. The changed hooks receive the counter before and after the
     * event.
     */
    open class ActivityStateCallback {

        open fun onPaused(activity: Activity) {}

        open fun onResumed(activity: Activity) {}

        open fun onStarted(activity: Activity) {}

        open fun onDestroyed(activity: Activity) {}

        open fun onStopped(activity: Activity) {}

        open fun onCreated(activity: Activity) {}

        open fun onVisibilityChanged(activity: Activity, before: Int, after: Int) {}

        open fun onForegroundChanged(activity: Activity, before: Int, after: Int) {}
    }

    /**
     * Counters are plain fields with no synchronization and rely on Android delivering these
     * callbacks on the main thread.
     */
    internal class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

        @JvmField
        var lastActivityName: String? = null

        /**
         * Copy-on-write lists let a listener add or remove listeners during dispatch without
         * ConcurrentModificationException, because each loop walks a snapshot.
         */
        private val callbacks = CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()
        private val stateCallbacks = CopyOnWriteArrayList<ActivityStateCallback>()

        private var _visibleCount = 0
        private var _foregroundCount = 0
        internal val visibleCount get() = _visibleCount
        internal val foregroundCount get() = _foregroundCount

        @JvmField
        var topActivity: WeakReference<Activity>? = null

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            try {
                // The section closes in finally, so a throwing callback still leaves tracing
                // balanced.
                TraceCompat.beginSection("ALC onActivityCreated")

                // The count rises before dispatch. For example, the first activity gives old 0 and
                // curr 1, so ForegroundStateAdapter fires onEnterForeground.
                val old = _foregroundCount
                _foregroundCount++
                val curr = _foregroundCount

                callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
                stateCallbacks.forEach {
                    it.onCreated(activity)
                    it.onForegroundChanged(activity, old, curr)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            try {
                TraceCompat.beginSection("ALC onActivityPaused")
                callbacks.forEach { it.onActivityPaused(activity) }
                stateCallbacks.forEach { it.onPaused(activity) }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Keeps the class name of the previously resumed activity before replacing it, so
            // lastActivityName names the screen before the current one.
            lastActivityName = topActivity?.get()?.javaClass?.name

            topActivity = WeakReference(activity)
            try {
                TraceCompat.beginSection("ALC onActivityResumed")
                callbacks.forEach { it.onActivityResumed(activity) }
                stateCallbacks.forEach { it.onResumed(activity) }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            // Post-increment: old is the count before this start, for example 0, and curr is then
            // 1.
            val old = _visibleCount++
            val curr = _visibleCount

            try {
                TraceCompat.beginSection("ALC onActivityStarted")

                callbacks.forEach { it.onActivityStarted(activity) }
                stateCallbacks.forEach {
                    it.onStarted(activity)
                    it.onVisibilityChanged(activity, old, curr)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Stopping the last visible activity gives old 1 and curr 0, which the adapter reports
            // as onExitVisible.
            val old = _visibleCount--
            val curr = _visibleCount
            try {
                TraceCompat.beginSection("ALC onActivityStopped")
                callbacks.forEach { it.onActivityStopped(activity) }
                stateCallbacks.forEach {
                    it.onStopped(activity)
                    it.onVisibilityChanged(activity, old, curr)
                }
            } finally {
                TraceCompat.endSection()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Mirrors onActivityCreated. Destroying the last live activity gives 1 to 0 and
            // onExitForeground. A null topActivity returns right after dispatch.
            val old = _foregroundCount--
            val curr = _foregroundCount

            try {
                TraceCompat.beginSection("ALC onActivityDestroyed")

                callbacks.forEach { it.onActivityDestroyed(activity) }
                stateCallbacks.forEach {
                    it.onDestroyed(activity)
                    it.onForegroundChanged(activity, old, curr)
                }
            } finally {
                TraceCompat.endSection()
            }

            (topActivity ?: return).clearIf {
                // Clears the reference only when it holds the destroyed activity, so a newer top
                // activity is left in place.
                activity == it.get()
            }
        }

        /**
         * ActivityStateCallback has no save-state hook, so only raw callbacks get this event.
         */
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            try {
                TraceCompat.beginSection("ALC onActivitySaveInstanceState")
                callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
            } finally {
                TraceCompat.endSection()
            }
        }

        /**
         * Null is ignored. Adding the same callback twice makes it run twice, and remove takes out
         * one occurrence.
         */
        fun add(callback: Application.ActivityLifecycleCallbacks?) {
            callback?.let { callbacks.add(it) }
        }

        fun remove(callback: Application.ActivityLifecycleCallbacks?) {
            callback?.let { callbacks.remove(it) }
        }

        fun addStateCallback(callback: ActivityStateCallback) {
            stateCallbacks.add(callback)
        }

        fun removeStateCallback(callback: ActivityStateCallback) {
            stateCallbacks.remove(callback)
        }

        /**
         * Reads the class name before clear(), because get() returns null afterwards.
         */
        private inline fun WeakReference<Activity>.clearIf(predicate: (WeakReference<Activity>) -> Boolean) {
            if (predicate(this)) {
                lastActivityName = get()?.javaClass?.name
                clear()
            }
        }

        /**
         * Also drops every listener, so listeners added earlier are no longer called after a
         * re-attach.
         */
        internal fun reset() {
            _foregroundCount = 0
            _visibleCount = 0
            topActivity = null
            lastActivityName = null
            callbacks.clear()
            stateCallbacks.clear()
        }
    }

    /**
     * One instance for the life of the process; attach moves it from one application to another.
     */
    private val lifecycleCallback = ActivityLifecycleCallback()

    /**
     * Default lazy is synchronized, so concurrent first calls read the name once.
     */
    private val processNameLazy by lazy { processNameOf(this) }
    private val globalsLazy by lazy { InstanceRegistry() }
    private val mainHandlerLazy by lazy { Handler(Looper.getMainLooper()) }
    /**
     * With an unsynchronized lazy, concurrent first reads may each compute the value, with the
     * same result. A name without ':' counts as main; for example, app is main and app:push is
     * not.
     */
    private val isMainProcessLazy by lazy(LazyThreadSafetyMode.NONE) { getMyProcessName2().indexOf(':') == -1 }

    /**
     * Set only by attach; getApplication falls back while it is null.
     */
    private var attachedApp: Application? = null

    /** The application, read as a property and as a call by the callers; see [getApplication]. */
    @JvmStatic
    @get:JvmName("application")
    val application: Application?
        get() = getApplication()

    /**
     * The JVM name avoids a clash with the property getter, which is also named application.
     */
    @JvmName("applicationOf")
    fun application(): Application? = getApplication()

    @JvmStatic
    fun getContext(): Application? = getApplication()

    @JvmStatic
    fun getAppContext(): Application? = getApplication()

    /**
     * A Handler on the main looper, built on the first call and reused afterwards.
     */
    @JvmStatic
    fun mainHandler(): Handler = getMainHandler2()

    @JvmStatic
    fun topActivity(): Activity? = getTopActivity()

    @JvmStatic
    fun isMainProcess(): Boolean = isMainProcess2()

    @JvmStatic
    fun currentProcessName(): String = getProcessName()

    @JvmStatic
    fun registerActivityStateCallback(callback: ActivityStateCallback) = addStateCallback2(callback)

    @JvmStatic
    fun getMainHandler2(): Handler {
        return mainHandlerLazy
    }

    @JvmStatic
    fun isMainProcess2(): Boolean {
        return isMainProcessLazy
    }

    private fun getMyProcessName2(): String {
        return processNameLazy
    }

    private fun getGlobals2(): InstanceRegistry {
        return globalsLazy
    }
}
