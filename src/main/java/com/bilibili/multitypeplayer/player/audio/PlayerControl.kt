/*
 * Defines the playback contract: a readable integer state, play, pause and stop, plus nested
 * callback and filter interfaces.
 */
package com.bilibili.multitypeplayer.player.audio

interface PlayerControl<T> {
    val playerState: Int

    /**
     * State codes run from -1 (error) to 5 (stopped). Only idleState is a val; the others have
     * private setters, so only this companion could reassign them.
     */
    class PlayerStates {
        companion object {

            @JvmStatic
            var errorState = -1
                private set
            @JvmStatic
            val idleState = 0
            @JvmStatic
            var preparedState = 1
                private set
            @JvmStatic
            var playingState = 2
                private set
            @JvmStatic
            var pausedState = 3
                private set
            @JvmStatic
            var completedState = 4
                private set
            @JvmStatic
            var stoppedState = 5
                private set
        }
    }

    fun play()
    fun pause()
    fun stop()

    interface ResultCallback<T> {
        fun handleError(msg: T, error: Throwable?): Boolean
        fun notifyError(obj: T, err: Throwable?)
    }

    interface Filter2<T> {
        fun test(t: T): Boolean
    }
}
