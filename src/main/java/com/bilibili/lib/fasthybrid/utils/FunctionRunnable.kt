/*
 * Adapts a Kotlin function to Runnable, discarding whatever it returns.
 */
package com.bilibili.lib.fasthybrid.utils

internal class FunctionRunnable(private val function: () -> Any): Runnable {
    override fun run() {
        function.invoke()
    }
}
