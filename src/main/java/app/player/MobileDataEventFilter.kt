/*
 * Passes only extra events whose pair's first value is 1002, and a non-Pair input makes the cast
 * throw.
 */
package app.player

import kotlin.Pair

import rx.functions.Func1

object MobileDataEventFilter : Func1<Any, Boolean> {
    override fun call(o: Any): Boolean {
        val pair = o as Pair<Int, Array<out Any>>
        return pair.first == 1002 // AUDIO_SERVICE_EVENT_1002
    }
}
