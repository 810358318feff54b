/*
 * Wraps a Kotlin lambda as a Runnable, discarding its result.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

class FunctionRunnable(private val action: () -> Any?) : Runnable {

    override fun run() {
        action()
    }

}
