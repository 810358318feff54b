/*
 * Adapts a no-argument Kotlin lambda to Runnable so it can be posted to a Handler.
 */
package com.bilibili.lib.fasthybrid.utils

internal class Function0Runnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
