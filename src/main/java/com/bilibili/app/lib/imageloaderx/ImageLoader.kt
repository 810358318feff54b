/*
 * Creates requests on the application context, bound to the given lifecycle or else to one found
 * from the passed context.
 */
package com.bilibili.app.lib.imageloaderx

import android.arch.lifecycle.Lifecycle
import android.content.Context

object ImageLoader {
    @JvmStatic
    @JvmOverloads
    fun with(context: Context, lifecycle: Lifecycle? = null): ImageLoadRequest {
        return ImageLoadRequest(context.applicationContext, lifecycle ?: context.lifecycle)
    }
}
