/*
 * Picks the application listener for the running process: it reads a class name from a string
 * resource, creates that class by reflection as a ProcessRegistry, and asks it for the listener
 * that matches the current process name. Each step runs inside a trace section, and any failure to
 * find or build the registry is rethrown as IllegalArgumentException.
 */
package com.bilibili.app.lib.biliapp

import android.support.v4.os.TraceCompat
import android.util.Log
import com.bilibili.base.ApplicationListener
import com.bilibili.base.BaseBiliApplication
import com.bilibili.base.BiliContext

class BiliApplication : BaseBiliApplication() {
    override fun currentApp(): ApplicationListener {
        Log.e("performance", "BaseBiliApplication currentApp start")
        var name: String?
        try {
            TraceCompat.beginSection("get registry name")
            name = realApplication.getString(R.string._bili_app_process_registry)
        } finally {
            TraceCompat.endSection()
        }
        if (name.isNullOrEmpty()) {
            throw IllegalArgumentException("Error name '$name'")
        }
        var imp: ProcessRegistry
        try {
            try {
                TraceCompat.beginSection("create registry")
                // The class needs a public no-argument constructor. A class that is not a
                // ProcessRegistry fails the cast, and the generic Exception branch below wraps
                // that failure.
                imp = Class.forName(name).newInstance() as ProcessRegistry
            } finally {
                TraceCompat.endSection()
            }
        } catch (e1: ClassNotFoundException) {
            throw IllegalArgumentException("Error class name '$name'", e1)
        } catch (e1: Exception) {
            throw IllegalArgumentException("Failure to create implementation of ProcessRegistry", e1)
        }

        try {
            TraceCompat.beginSection("get IApp instance")
            Log.e("performance", "BaseBiliApplication currentApp end")
            return imp.get(BiliContext.currentProcessName())
        } finally {
            TraceCompat.endSection()
        }
    }
}
