/*
 * Base type holding an optional handler and context that subclasses read only through the
 * protected getters.
 */
package com.bilibili.norraria.videoliveplayer.ui.monitor

import android.content.Context
import android.os.Handler

open class BaseMonitor {
    private val handler: Handler? = null
    private val context: Context? = null

    protected fun getHandler(): Handler? {
        return handler
    }

    protected fun getContext(): Context? {
        return context
    }
}
