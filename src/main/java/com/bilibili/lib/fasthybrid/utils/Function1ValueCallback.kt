/*
 * Wraps a one-argument Kotlin lambda as a V8Engine.ValueCallback, passing each received value
 * through unchanged.
 */
package com.bilibili.lib.fasthybrid.utils

import com.bilibili.lib.v8.V8Engine

internal class Function1ValueCallback(private val function: (Any?) -> Unit) : V8Engine.ValueCallback {
    override fun onReceiveValue(value: Any?) {
        function(value)
    }
}
