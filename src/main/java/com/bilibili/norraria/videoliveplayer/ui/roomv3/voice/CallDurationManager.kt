/*
 * Keeps a running voice-call duration in whole seconds and exposes it as live data, both raw and
 * as an HH:mm:ss string. setCallDuration seeds the count from two timestamps and restarts a
 * one-second ticker that adds one on each tick; stopTimer ends the ticking.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.voice

import android.support.annotation.MainThread
import app.player.LiveLog
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMediatorLiveData
import com.bilibili.norraria.arch.map
import app.player.LogTagProvider
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class CallDurationManager : LogTagProvider {
    /**
     * Holds whole seconds, which getFormattedCallDuration multiplies by 1000 into milliseconds;
     * stays 0 until setCallDuration seeds it.
     */
    val callDuration: DefaultValueLiveData<Long> = DefaultValueLiveData(0L, "LiveRoomVoiceTimeManager_callDuration")
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US)

    /**
     * Ticks are moved to the main thread, so increments run on the same thread that
     * setCallDuration is annotated for.
     */
    private val ticker: Observable<Long> = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
    private var subscription: Subscription? = null

    // Adds one second to the call duration on every tick
    private val tickAction = Action1<Long> {
        ++callDuration.currentValue
    }

    private val errorAction = Action1<Throwable> {
        LiveLog.logError(TAG, it) { "duration Error" }
    }

    init {
        // Elapsed seconds are formatted as a time after the epoch, which reads as a duration only
        // in GMT; HH also wraps, so 90000 seconds shows 01:00:00.
        timeFormat.timeZone = TimeZone.getTimeZone("GMT")
    }

    override fun getLogTag(): String {
        return "LiveRoomVoiceTimeManager"
    }

    @MainThread
    fun setCallDuration(currentTime: Long, startAt: Long) {
        // Both arguments must be in seconds: 1000 - 935 = 65 is shown as 00:01:05.
        callDuration.currentValue = currentTime - startAt

        restartTimer()

        LiveLog.logInfo(getLogTag()) { "setCallDuration currentTime $currentTime ,startAt $startAt" }
    }

    private fun restartTimer() {
        // Dropping the old subscription first keeps one ticker alive; two would add two seconds
        // every second.
        stopTimer()
        subscription = ticker.subscribe(tickAction, errorAction)
        LiveLog.logDebug(getLogTag()) { "reStartCallDuration" }
    }

    fun stopTimer() {
        subscription?.unsubscribe()
        LiveLog.logDebug(getLogTag()) { "stopCallDuration" }
    }

    fun getFormattedCallDuration(): SafeMediatorLiveData<String>? {
        // Each call builds a new mapped live data, and a null value maps to an empty string.
        return map(callDuration) {
            if (it == null) {
                ""
            } else {
                timeFormat.format(Date(it * 1000))
            }
        }
    }

    companion object {
        private const val TAG = "LiveRoomVoiceTimeManager"
    }
}
