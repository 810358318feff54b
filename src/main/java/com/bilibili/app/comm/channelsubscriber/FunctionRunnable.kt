/*
 * Adapts a Kotlin lambda to a Runnable for Handler posting.
 */
package com.bilibili.app.comm.channelsubscriber

class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
