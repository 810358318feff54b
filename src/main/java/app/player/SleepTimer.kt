/*
 * Polls a sleep countdown once a second on the adapter's handler and turns its remaining time into
 * two hooks that subclasses override: onApproachingEnd near one minute and onSleepTimeReached near
 * zero. Each hook fires once per entry into its window, and any reading outside both windows
 * re-arms them. The counter is created on activity start. Before the activity finishes, polling
 * stops only if it is really finishing, and background continuation follows the background-music
 * preference.
 */
package app.player

open class SleepTimer : BaseAudioAdapter() {
    private var sleepCounter: EventDispatcher2? = null
    private var nearEndShown = false
    private var timeUpShown = false

    private val tickMs: Long = 1_000
    private val windowMs: Long = 60 * tickMs

    private val ticker: Runnable = object : Runnable {
        override fun run() {
            // A missing counter reads as 0, which falls in the time-up window.
            val left = sleepCounter?.leftTime ?: 0L
            // about one minute left
            if (left > windowMs - tickMs && left <= windowMs + tickMs) {
                if (!nearEndShown) {
                    onApproachingEnd()
                    nearEndShown = true
                }
            // about no time left
            } else if (left > -tickMs && left <= tickMs) {
                if (!timeUpShown) {
                    onSleepTimeReached()
                    timeUpShown = true
                }
            } else {
                nearEndShown = false
                timeUpShown = false
            }
            // Each run schedules the next, so the check repeats every second until
            // beforeActivityFinish removes the callbacks.
            postDelayed(this, 1_000)
        }
    }

    public override fun onActivityStart() {
        super.onActivityStart()
        ensureCounter()
        // The ticker runs now and again after one second, and each of these runs keeps
        // rescheduling itself.
        post(ticker)
        postDelayed(ticker, 1_000)
    }

    public override fun beforeActivityFinish() {
        super.beforeActivityFinish()
        val act = activity
        val backgroundPlayEnabled = SharedPrefsStore.getInstance()
            .getBoolean(act, "pref_player_enable_background_music", false)

        // A null activity counts as finishing.
        val finishing = act == null || act.isFinishing

        if (finishing) {
            getHandler()?.removeCallbacks(ticker)
        }
        // Background continuation is enabled only when the activity stays alive and the
        // preference, which defaults to false, is on.
        if (!finishing && backgroundPlayEnabled) {
            setPlaybackEnabled(true)
        } else {
            setPlaybackEnabled(false)
        }
    }

    open fun onApproachingEnd() {

    }

    open fun onSleepTimeReached() {

    }

    private fun setPlaybackEnabled(allow: Boolean) {
        // Does nothing until ensureCounter has created the counter.
        sleepCounter ?: return
        sleepCounter?.setContinueInBackground(allow)
    }

    private fun ensureCounter() {
        if (sleepCounter == null) {
            sleepCounter = EventDispatcher2()
        }
    }
}
