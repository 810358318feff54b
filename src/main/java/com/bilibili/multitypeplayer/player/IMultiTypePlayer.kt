/*
 * Defines what a media player for items of type T must offer: starting an item at a page,
 * reporting its state through boolean queries, taking input and activity callbacks, and publishing
 * extra events. A nested builder turns a MultitypeMedia into a Bundle for the player.
 */
package com.bilibili.multitypeplayer.player

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import app.player.VideoInfo2
import com.bilibili.multitypeplayer.api.MultitypeMedia
import rx.Observable
import tv.danmaku.biliplayer.api.PlayerApiWrapper

interface IMultiTypePlayer<T> {
    interface BundleBuilder {
        fun createBundle(media: MultitypeMedia): Bundle
    }

    fun play(media: T, currentPage: Int)
    fun resume()

    fun isPlaying(): Boolean
    fun isCompleted(): Boolean
    fun isPrepared(): Boolean
    fun isBuffering(): Boolean
    fun isFullScreen(): Boolean
    fun isStopped(): Boolean
    fun isLoading(): Boolean
    fun isSeeking(): Boolean
    fun canPlay(): Boolean

    fun setMuted(isMuted: Boolean)
    fun dispatchEvent(msgName: String, vararg args: Any?)
    fun getOption(tag: String): PlayerApiWrapper?
    fun pause2()
    fun setSource(source: String?)
    fun onActivityResult(requestCode: Int, resultCode: Int, intentData: Intent?)
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean
    fun onTouchEvent(event: MotionEvent): Boolean
    fun getPlayerContext(): VideoInfo2?
    fun getCurrentPage(): Int
    fun release()
    fun onDestroy()
    /**
     * Each event pairs an integer code with its arguments; MultiTypePlayer switches on these codes
     * to step or reorder its playlist.
     */
    fun getExtraEvents(): Observable<Pair<Int, Array<Any?>>>
}
