package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bilibili.norraria.arch.SafeMediatorLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import java.util.Locale

/**
 * The voice link's call clock: the call's length in milliseconds, counted on from the server's
 * times (seconds) every second while the call goes on, and the same length as "mm:ss" (or
 * "h:mm:ss" past an hour) for the call's label.
 */
class LiveRoomVoiceTimeManager {

    private val callDuration = SafeMutableLiveData<Long>("LiveRoomVoiceTimeManager_callDuration")
    private val handler = Handler(Looper.getMainLooper())
    /** The elapsed-realtime at which the call's length was zero. */
    private var callStartedAt = 0L

    private val tick = object : Runnable {
        override fun run() {
            callDuration.value = SystemClock.elapsedRealtime() - callStartedAt
            handler.postDelayed(this, 1000)
        }
    }

    fun getCallDuration(): SafeMutableLiveData<Long> = callDuration

    fun getFormattedCallDuration(): SafeMediatorLiveData<String> =
        SafeMediatorLiveData<String>("LiveRoomVoiceTimeManager_formattedCallDuration").apply {
            addSource(callDuration) { value = format(it ?: 0L) }
        }

    /** Starts (or restarts) the clock: the call began at startAt and it is now currentTime, both in seconds. */
    fun setCallDuration(currentTime: Long, startAt: Long) {
        handler.removeCallbacks(tick)
        callStartedAt = SystemClock.elapsedRealtime() - Math.max(0L, currentTime - startAt) * 1000
        tick.run()
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
    }

    private fun format(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }
}
