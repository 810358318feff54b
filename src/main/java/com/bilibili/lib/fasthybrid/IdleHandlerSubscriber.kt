/*
 * On each timer tick, while the app is in the foreground, adds IdleTaskHandler to the calling
 * thread's message queue.
 */
package com.bilibili.lib.fasthybrid

import android.os.Looper
import com.bilibili.base.BiliContext
import rx.functions.Action1

object IdleHandlerSubscriber: Action1<Long> {
    override fun call(tick: Long?) {
        addIdleHandler2(tick)
    }

    private fun addIdleHandler2(l: Long?) {
        if (!BiliContext.isInForeground()) {
            return
        }
        Looper.myQueue().addIdleHandler(IdleTaskHandler)
    }
}
