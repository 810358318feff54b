/*
 * Idle callback that runs FastHybridManager.initRuntime once, then drops itself by returning
 * false.
 */
package com.bilibili.lib.fasthybrid

import android.os.MessageQueue

object IdleTaskHandler: MessageQueue.IdleHandler {
    override fun queueIdle(): Boolean {
        FastHybridManager.initRuntime()
        return false
    }
}
