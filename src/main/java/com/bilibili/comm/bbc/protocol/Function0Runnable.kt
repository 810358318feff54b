/*
 * Adapts a no-argument Kotlin function to Runnable and discards its return value.
 */
package com.bilibili.comm.bbc.protocol

class Function0Runnable(private val source: Function0<Any?>) : Runnable {

    override fun run() {
        source.invoke()
    }
}
