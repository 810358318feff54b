/*
 * Adapts a Kotlin function to Runnable so that Message callbacks can run it.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

internal class CallbackRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
