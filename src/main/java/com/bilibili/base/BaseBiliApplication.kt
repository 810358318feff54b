/*
 * Hands the Android application lifecycle to an ApplicationListener that the subclass supplies
 * through currentApp(). attachBaseContext picks the real Application, attaches it to BiliContext,
 * gets the listener and calls onAppCreate. onCreate then calls onAppStart and queues onAppStop on
 * the main handler. attachBaseContext must run before onCreate or onTrimMemory, because self is
 * only set there.
 */
package com.bilibili.base

import android.app.Application
import android.content.Context
import android.support.v4.os.TraceCompat
import android.util.Log

abstract class BaseBiliApplication : Application() {

    /**
     * Set as the last step of attachBaseContext; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var self: ApplicationListener


    abstract fun currentApp(): ApplicationListener

    protected lateinit var realApplication: Application

    override fun attachBaseContext(base: Context?) {
        Log.e("performance","BaseBiliApplication attachBaseContext start")
        // When base is already an Application, this object wraps it: super gets that application's
        // base context, and it becomes the target for listener and lifecycle calls.
        realApplication = if (base is Application) base else this
        val baseContext = realApplication.baseContext
        super.attachBaseContext(baseContext ?: base)

        try {
            BiliContext.attach(realApplication)
        } catch (e: NoClassDefFoundError) {
            // Rethrown with a message that points to keeping BiliContext in the main dex.
            throw IllegalStateException("Error: please keep BiliContext in main-dex", e)
        }
        //找到要加载的类
        val app = try {
            TraceCompat.beginSection("BLA findApp")
            currentApp()
        } finally {
            TraceCompat.endSection()
        }
        //实际执行该类的attachBaseContext逻辑
        try {
            TraceCompat.beginSection("BLA onApplicationAttach")
            app.onAppCreate(realApplication)
        } finally {
            TraceCompat.endSection()
        }

        self = app
        Log.e("performance","BaseBiliApplication attachBaseContext end")
    }

    /**
     * Public way for outside code to run the protected attachBaseContext.
     */
    fun attachBaseContextWrapper(base: Context?) {
        attachBaseContext(base)
    }

    override fun getApplicationContext(): Context {
        // Falls back to realApplication when there is no base context or it has no application
        // context.
        return baseContext?.applicationContext ?: realApplication
    }

    override fun onCreate() {
        super.onCreate()

        Log.e("performance","BaseBiliApplication onCreate start")
        try {
            TraceCompat.beginSection("BLA onApplicationCreate")
            self.onAppStart(realApplication)
        } finally {
            TraceCompat.endSection()
        }
        //最后来改变状态
        BiliContext.getMainHandler2().postAtFrontOfQueue {
            try {
                TraceCompat.beginSection("BLA onApplicationCreated")
                self.onAppStop(realApplication)
            } finally {
                TraceCompat.endSection()
            }
        }
        Log.e("performance","BaseBiliApplication onCreate end")

    }

    override fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks?) {
        // Only BiliContext's own callback type is registered with the platform, on the real
        // Application; every other callback is kept by BiliContext.
        if (callback is BiliContext.ActivityLifecycleCallback) {
            if (realApplication == this) {
                super.registerActivityLifecycleCallbacks(callback)
            } else {
                realApplication.registerActivityLifecycleCallbacks(callback)
            }
        } else {
            BiliContext.addLifecycleCallback(callback)
        }
    }

    override fun unregisterActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks?) {
        if (callback is BiliContext.ActivityLifecycleCallback) {
            if (realApplication == this) {
                super.unregisterActivityLifecycleCallbacks(callback)
            } else {
                realApplication.unregisterActivityLifecycleCallbacks(callback)
            }
        } else {
            BiliContext.removeLifecycleCallback(callback)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The listener gets the same level after the platform's handling.
        self.onTrimMemory(level)
    }

    override fun toString(): String {
        return "BiliApplication($packageName)@${Integer.toHexString(hashCode())}"
    }
}
