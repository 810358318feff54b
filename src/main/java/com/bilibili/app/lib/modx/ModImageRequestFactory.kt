/*
 * Creates ModImageRequest objects bound to the application context, while taking the lifecycle
 * from the caller's own context when it or a context it wraps is a LifecycleOwner.
 */
package com.bilibili.app.lib.modx

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.ContextWrapper
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object ModImageRequestFactory {
    @JvmOverloads
    @JvmStatic
    fun create(context: Context, lifecycle: Lifecycle? = findLifecycle(context)): ModImageRequest {
        return ModImageRequest(context.applicationContext, lifecycle)
    }

    private fun findLifecycle(context: Context): Lifecycle? {
        var c: Context? = context
        // Unwraps baseContext links until a LifecycleOwner appears; a context that is not a
        // ContextWrapper ends the search with null.
        while (c is ContextWrapper) {
            if (c is LifecycleOwner) {
                return (c as LifecycleOwner).lifecycle
            }
            c = c.baseContext
        }
        return null
    }
}
