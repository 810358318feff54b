/*
 * Wraps a no-argument function as an RxJava Action1 that ignores its Long argument.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.box

import rx.functions.Action1

internal class DelayedAction(private val action: () -> Unit) : Action1<Long> {
    override fun call(aLong: Long?) {
        action.invoke()
    }
}
