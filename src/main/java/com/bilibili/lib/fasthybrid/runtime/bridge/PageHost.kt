/*
 * Page operations that a host exposes to native calls, on top of CallMonitor.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

interface PageHost : CallMonitor {
    fun getPagePath(): String?
    fun onLifecycleEvent(options: LifecycleEventOptions)
    fun onPageNotFound(options: PageNotFoundOptions)
    fun reset()
}
