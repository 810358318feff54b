/*
 * Text watermark whose visibility follows the timer's state against the ICPParams window. Each
 * check cancels any pending check, sets visibility, may schedule the next check, and reassigns
 * params so the view updates.
 */
package tv.danmaku.biliplayer.features.watermark.icp

import android.view.View
import android.view.ViewGroup
import app.player.HandlerFactory
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.features.watermark.text.TextWatermarkView

class IcpWatermark(private val timer: IcpTimer, params: ICPParams) : TextWatermarkView(params) {

    override fun attach(parent: ViewGroup) {
        // With params that are not ICPParams nothing is attached at all.
        if (params is ICPParams) {
            // Checked before super.attach so the first layout already has the right visibility.
            checkVisibility()
            super.attach(parent)
        }
    }

    /**
     * Kept as one instance so removeCallbacks can cancel the check posted earlier.
     */
    private val checkRunnable = Runnable { checkVisibility() }

    // Shows the watermark only while the timer state lies within [showStart, showEnd]
    // and schedules the next check for when that changes.
    private fun checkVisibility() {
        // Cancelling first keeps at most one check queued.
        HandlerFactory.removeCallbacks(0, checkRunnable!!)
        val showStart = (params as ICPParams).showStart
        val showEnd = (params as ICPParams).showEnd
        BLog.i("ICPWatermark", "checking watermark visibility: $showStart, $showEnd")
        // A negative start or a window with showEnd no greater than showStart means always
        // visible, e.g. start 5, end 5 gives 4 < 5.
        if (showStart < 0 || showEnd - 1 < showStart) {
            (params as ICPParams).visibility = View.VISIBLE
        } else {
            val state = timer!!.state
            val showing = timer!!.isShowing
            BLog.i("ICPWatermark", "current state: $state, $showing")
            // Both ends are inclusive.
            if (showStart <= state && showEnd >= state) {
                (params as ICPParams).visibility = View.VISIBLE
                if (showing) {
                    // Rechecks when the state should reach showEnd: start 10, end 30, state 12
                    // waits 18.
                    HandlerFactory.postDelayed(0, checkRunnable!!, (showEnd - state).toLong())
                }
            } else {
                (params as ICPParams).visibility = View.GONE
                // Rescheduled only before the window opens; past showEnd no further check runs.
                if (state in 0..showStart - 1) {
                    HandlerFactory.postDelayed(0, checkRunnable!!, (showStart - state).toLong())
                }
            }
        }
        // reassigning triggers onParamsChanged() so the new visibility is applied
        params = params
    }
}
