package app.player

import kotlin.Pair

import rx.functions.Func1

/**
 * 从 extraEvents 里筛出事件 1008，用于触发 toast 视图的创建。
 */
object AudioServiceEventFilter : Func1<Any, Boolean> {
    override fun call(o: Any): Boolean {
        val pair = o as Pair<Int, Array<out Any>>
        // Only event 1008 passes. The subscriber then checks its int argument.
        return pair.first == 1008
    }
}
