/*
 * Builds and reads player state events shaped as Pair(1008, args). In these events args[0] is a
 * state code from PlayerStates and args[1] is an optional extra, such as the exception or the
 * playing URL. getIntArg and getObjectArg read those two slots through EventArgs. matchesSource
 * uses both to tell whether a playing event belongs to a given source.
 */
package com.bilibili.multitypeplayer.player.audio

import app.player.EventArgs

object PlayerEvents {
    // 1008: player state changed
    private fun createStatePair(vararg obj: Any?): Pair<Int, Array<Any?>> {
        return Pair(1008, obj as Array<Any?>)
    }

    fun errorEvent(err: PlayerException?): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.errorState, err)
    }

    fun idleEvent(): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.idleState)
    }

    fun preparedEvent(): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.preparedState, null)
    }

    fun playingEvent(url: String?): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.playingState, url)
    }

    fun pausedEvent(): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.pausedState, null)
    }

    fun completedEvent(): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.completedState, null)
    }

    fun stoppedEvent(): Pair<Int, Array<Any?>> {
        return createStatePair(PlayerControl.PlayerStates.stoppedState, null)
    }

    fun getIntArg(stateObj: Pair<Int, Array<Any?>>): Int {
        return EventArgs.getInt(0, *stateObj.second)
    }

    fun getObjectArg(stateObj: Pair<Int, Array<Any?>>): Any? {
        return EventArgs.getObject(1, *stateObj.second)
    }

    fun matchesSource(stateObj: Pair<Int, Array<Any?>>, mediaSource: AudioSource?): Boolean {
        if (mediaSource == null) {
            return false
        }
        val data = PlayerEvents.getObjectArg(stateObj)
        val sUrl = mediaSource.url

        // True only for a playing event whose URL contains the source URL: an event URL "abc?t=1"
        // matches a source URL "abc". A non-String extra throws ClassCastException.
        return PlayerEvents.getIntArg(stateObj) == PlayerControl.PlayerStates.playingState && data != null && sUrl != null && (data as String).contains(sUrl)
    }
}
