/*
 * Adapts a Kotlin lambda to Runnable; each run call invokes the lambda once.
 */
package com.bilibili.pegasus.channel.square

class FunctionRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
