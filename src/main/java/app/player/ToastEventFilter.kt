/*
 * Lets through event pairs whose first value is the toast show or dismiss name, and any non-Pair
 * input makes the cast throw.
 */
package app.player

import kotlin.Pair

import rx.functions.Func1

/**
 * 只放行 AudioBaseEventToastShow 与 AudioBaseEventToastDismiss 事件。
 */
object ToastEventFilter : Func1<Any, Boolean> {
        override fun call(o: Any): Boolean {
                val pair = o as Pair<String, Array<out Any>>
                return pair.first == "AudioBaseEventToastShow" || pair.first == "AudioBaseEventToastDismiss"
        }
}
