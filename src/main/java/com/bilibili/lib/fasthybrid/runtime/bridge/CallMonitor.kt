/*
 * Start and end hooks for a call, paired by key.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

interface CallMonitor {
    fun onCallStart(key: String?, funcName: String)
    fun onCallEnd(jsonResult: Any, key: String?)
}
