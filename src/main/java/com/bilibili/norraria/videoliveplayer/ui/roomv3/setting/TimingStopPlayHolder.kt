/*
 * Drives a sleep-timer settings row: a radio group of off, 15, 30, 60 minutes and custom, a live
 * countdown clock, a tip showing the stop time, and a one-time pop hint. A preset click calls
 * setTiming, which clears old state, starts SleepModeController and posts a message to the
 * main-thread handler. The handler then runs showCountdown, which shows the views and starts
 * updateCountdown, a tick that re-posts itself every 1000 ms. The stop-time tip text is cached in
 * TimingPrefs and cleared whenever the timer is reset or runs out; the same store remembers that
 * the pop hint was shown.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.player.R
import app.player.SleepModeController
import app.player.TimeFormat2
import com.bilibili.base.PreferenceStore
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveFollowTipsSolidView
import app.player.ScreenUtils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * onTimingChanged gets 1 when custom is clicked and 2 when the countdown reaches zero; onReport
 * gets the event name for each preset click.
 */
class TimingStopPlayHolder(itemView: View, private val onTimingChanged: (Int, TimingStopPlayHolder) -> Unit,
                           private val onReport: (String) -> Unit,
                           private val screenMode: Int)
    : ItemViewHolder<DividerItem2>(itemView) {
    /**
     * Source of the selection: bindItem derives the checked button from its total minutes, and the
     * countdown reads its time left.
     */
    private val timer = SleepModeController()

    /**
     * Runs on the main looper, so view updates from posted messages happen on the UI thread; the
     * three message codes are distinct, so removeMessages can cancel only the countdown tick.
     */
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        when (it?.what) {
            SLEEPING_COUNT_MSG_WHAT -> showCountdown()
            SLEEPING_COUNT_UPDATE_MSG_WHAT -> updateCountdown()
            HIDEPOPRIP_MSG -> {
                hidePopTip()
            }
        }
        // Returning true marks each message as handled.
        return@Callback true
    })

    private val prefs = TimingPrefs(itemView, itemView.context)

    init {
        // Ticks are re-posted only while attached, so detaching drops the pending tick and
        // attaching restarts it if the clock is showing, which refreshes the clock as soon as the
        // row reappears.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility == View.VISIBLE) {
                    updateCountdown()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                handler.removeMessages(SLEEPING_COUNT_UPDATE_MSG_WHAT)
            }
        })
    }

    override fun bindItem(item: DividerItem2) {
        val id = getSelectedId()
        // Only the off button maps to 0; custom maps to -1, so a custom total also shows the
        // countdown.
        if (minutesForId(id) == 0L) {
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility = View.INVISIBLE
            handler.removeMessages(SLEEPING_COUNT_UPDATE_MSG_WHAT)
            prefs.remove(PREF_KEY_TIMING_TIP)
        } else {
            showCountdown()
        }
        // Listeners are set again on each bind; the custom button uses the same listener but
        // branches to the callback.
        itemView.findViewById<RadioGroup>(R.id.timing_stop_play_rg).check(id)
        itemView.findViewById<RadioButton>(R.id.timing_stop_play_disable).setOnClickListener(timingClickListener)
        itemView.findViewById<RadioButton>(R.id.timing_stop_play_15).setOnClickListener(timingClickListener)
        itemView.findViewById<RadioButton>(R.id.timing_stop_play_30).setOnClickListener(timingClickListener)
        itemView.findViewById<RadioButton>(R.id.timing_stop_play_60).setOnClickListener(timingClickListener)
        itemView.findViewById<RadioButton>(R.id.timing_stop_play_custom).setOnClickListener(timingClickListener)
    }

    /**
     * Exact totals of 15, 30 and 60 pick their presets and 0 picks off; any other total, e.g. 45,
     * picks custom.
     */
    private fun getSelectedId(): Int {
        val totalTime = timer.getTotalTime()
        return when {
            totalTime == 0L -> R.id.timing_stop_play_disable
            totalTime == 15L -> (R.id.timing_stop_play_15)
            totalTime == 30L -> (R.id.timing_stop_play_30)
            totalTime == 60L -> (R.id.timing_stop_play_60)
            else -> (R.id.timing_stop_play_custom)
        }
    }

    /**
     * -1 marks custom, which has no fixed minutes; unknown ids fall back to 0, the same as off.
     */
    private fun minutesForId(id: Int): Long {
        return when (id) {
            R.id.timing_stop_play_disable -> 0
            R.id.timing_stop_play_15 -> 15
            R.id.timing_stop_play_30 -> 30
            R.id.timing_stop_play_60 -> 60
            R.id.timing_stop_play_custom -> -1
            else -> {
                0
            }
        }
    }

    /**
     * The click listener never sends custom here; any unmatched id reports the close event.
     */
    private fun eventNameForId(id: Int): String {
        return when (id) {
            R.id.timing_stop_play_disable -> "timer_close_click"
            R.id.timing_stop_play_15 -> "timer_15_click"
            R.id.timing_stop_play_30 -> "timer_30_click"
            R.id.timing_stop_play_60 -> "timer_60_click"
            else -> {
                "timer_close_click"
            }
        }
    }

    /**
     * Store for the cached tip text and the pop hint's first-show flag; it adds nothing to
     * PreferenceStore.
     */
    class TimingPrefs(private val view: View, context: Context) : PreferenceStore(context) {

    }

    /**
     * -1 only clears the countdown display and the tip, without touching the timer. Any other
     * value first cancels the tick and the cached tip so the new stop time is recomputed, then
     * restarts the timer; 0 leaves the views hidden.
     */
    fun setTiming(minutes: Long) {
        if (-1L == minutes) {
            handler.removeMessages(SLEEPING_COUNT_UPDATE_MSG_WHAT)
            prefs.remove(PREF_KEY_TIMING_TIP)
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility = View.INVISIBLE
            return
        }

        handler.removeMessages(SLEEPING_COUNT_UPDATE_MSG_WHAT)
        prefs.remove(PREF_KEY_TIMING_TIP)
        timer.startSleepMode(minutes)
        if (0L == minutes) {
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility = View.INVISIBLE;
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility = View.INVISIBLE
            return
        }
        // showCountdown runs 100 ms later through the handler, not directly.
        handler.sendEmptyMessageDelayed(SLEEPING_COUNT_MSG_WHAT, 100)
    }

    private fun showCountdown() {
        // The pop hint is considered only when the clock turns visible and only while the
        // first-show flag is true; showPopTip sets the flag to false, so after that the hint does
        // not show again.
        if (itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility != View.VISIBLE) {
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility = View.VISIBLE
            if (prefs.getBoolean3(PREF_KEY_TIMING_FIRST_SHOW, true)) {
                showPopTip()
            }
        }
        updateCountdown()
        if (itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility != View.VISIBLE) {
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility = View.VISIBLE
        }
        // The tip is computed once per timer run and reused on later binds, because formatStopTime
        // measures from the current time.
        var tipStr = prefs.getString2(PREF_KEY_TIMING_TIP, "")
        if (TextUtils.isEmpty(tipStr)) {
            tipStr = formatStopTime()
            prefs.putString2(PREF_KEY_TIMING_TIP, tipStr)
        }
        itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).text = tipStr
    }

    /**
     * Adds the full timer length to the current time (e.g. 30 minutes adds 1,800,000 ms), formats
     * the result as HH:mm:ss and puts it into the string template. Because it uses the total time
     * rather than the time left, the result is right only when called as the timer starts.
     */
    private fun formatStopTime(): String {
        val now = System.currentTimeMillis()
        val future = now + timer.getTotalTime() * 60 * 1000
        var stopStr = SimpleDateFormat("HH:mm:ss", Locale.US).format(future)
        // Midnight of the current local date, plus one day minus 1 ms, i.e. 23:59:59.999 local
        // today. Stop times after it get the next-day prefix.
        val offset = TimeZone.getDefault().getOffset(now)
        // E.g. at UTC+8 the offset is 28,800,000; at 23:50 local time with 30 minutes, future is
        // 00:20 the next day, which is past this bound, so it gets the prefix.
        val tomorrowZero16 = ((now + offset) / 86400000 * 86400000) - offset + 86400000 - 1
        if (future > tomorrowZero16)
            stopStr = "次日" + stopStr
        return itemView.context.getString(R.string.live_timing_stop_play_tip, stopStr)
    }

    /**
     * Every click checks the clicked button and dismisses the pop hint; custom does not start a
     * timer here.
     */
    private val timingClickListener = View.OnClickListener {
        it?.id?.let { id ->
            if (id == R.id.timing_stop_play_custom) {
                onTimingChanged(1, this@TimingStopPlayHolder)
            } else {
                onReport(eventNameForId(id))
                setTiming(minutesForId(id))
            }
            itemView.findViewById<RadioGroup>(R.id.timing_stop_play_rg).check(id)
            hidePopTip()
        }
    }

    private val popClickListener = View.OnClickListener {
        hidePopTip()
    }

    /**
     * Anchors the hint with a 40 dp width, marks it shown in prefs, and schedules HIDEPOPRIP_MSG
     * to hide it after 3000 ms.
     */
    private fun showPopTip() {
        itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).setAnchorViewWidth(ScreenUtils.dpToPx(itemView.context, 40f))
        itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).setOnClickListener(popClickListener)
        itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).visibility = View.VISIBLE
        prefs.putBoolean3(PREF_KEY_TIMING_FIRST_SHOW, false)
        handler.sendEmptyMessageDelayed(HIDEPOPRIP_MSG, 3 * 1000)
    }

    /**
     * At zero or below, the countdown resets the row to disabled and notifies with 2. Otherwise it
     * re-posts itself every 1000 ms while the row is attached; attaching again resumes it.
     */
    private fun updateCountdown() {
        // Clearing first keeps at most one tick queued, since this is entered from the tick
        // itself, from showCountdown and on reattach.
        handler.removeMessages(SLEEPING_COUNT_UPDATE_MSG_WHAT)
        if (0L >= timer.getLeftTime()) {
            prefs.remove(PREF_KEY_TIMING_TIP)
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).visibility = View.INVISIBLE
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_tip).visibility = View.INVISIBLE
            itemView.findViewById<RadioGroup>(R.id.timing_stop_play_rg).check(R.id.timing_stop_play_disable)
            onTimingChanged(2, this@TimingStopPlayHolder)
        } else {
            val s = TimeFormat2.formatDurationSimple(timer.getLeftTime(), true)
            itemView.findViewById<TextView>(R.id.tv_timing_stop_play_clock).text = s
            if (itemView.isAttachedToWindow) {
                handler.sendEmptyMessageDelayed(SLEEPING_COUNT_UPDATE_MSG_WHAT, 1000)
            }
        }
    }

    /**
     * Acts only while the hint is visible, so the delayed hide message does nothing if a click
     * already dismissed it.
     */
    private fun hidePopTip() {
        if (itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).visibility == View.VISIBLE) {
            itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).visibility = View.GONE
            itemView.findViewById<LiveFollowTipsSolidView>(R.id.pop_timing_stop_play_tip).setOnClickListener(null)
        }
    }

    /**
     * The message codes share one handler and must stay distinct; the keys name values in
     * TimingPrefs.
     */
    companion object {
        private const val SLEEPING_COUNT_MSG_WHAT = 0x1000
        private const val SLEEPING_COUNT_UPDATE_MSG_WHAT = 0x1001
        private const val HIDEPOPRIP_MSG = 0x1002
        private const val PREF_KEY_TIMING_TIP = "PREF_KEY_TIMING_TIP"
        private const val PREF_KEY_TIMING_FIRST_SHOW = "PREF_KEY_TIMING_FIRST_SHOW"
    }

    /**
     * Uses the thumb layout when screenMode is 0 and the full layout for any other value; both
     * layouts must contain every view id the holder looks up.
     */
    class TimingStopPlayAdapter(private val screenMode: Int,
                                private val timingCallback: (Int, TimingStopPlayHolder) -> Unit,
                                private val reportCallback: (String) -> Unit)
        : ItemDelegate<DividerItem2>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<DividerItem2> {
            return if (screenMode == 0) {
                TimingStopPlayHolder(parent.inflate2(R.layout.bili_live_item_setting_timing_stop_play_thumb),
                        timingCallback, reportCallback, screenMode)
            } else {
                TimingStopPlayHolder(parent.inflate2(R.layout.bili_live_item_setting_timing_stop_play_full),
                        timingCallback, reportCallback, screenMode)
            }
        }
    }
}
