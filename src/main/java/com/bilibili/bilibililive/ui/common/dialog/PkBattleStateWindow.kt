/*
 * Shows a non-focusable popup with a live room's PK matching progress: a running timer while
 * matching, then a "no match" state with a reconnect button, plus a cancel button. It gets the
 * activity-scoped LivePKBattleViewModel and observes three of its LiveData. New join-match info
 * starts the timer, matchCountdown values 3 and 4 dismiss the popup or show the no-match state,
 * and a true cancelState ends the battle. Button clicks only send requests to the view model, so
 * every visible change comes back through those observers.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.SystemClock
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.PopupWindow
import android.widget.TextView
import res.R
import com.bilibili.bilibililive.api.entity.LivePkBattleJoinMatch
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LivePKBattleViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import tv.danmaku.android.log.BLog

class PkBattleStateWindow(private val activity: FragmentActivity, private val roomId: Long) : PopupWindow(), View.OnClickListener {

    private var viewModel: LivePKBattleViewModel? = null
    private var pkStateText: TextView? = null
    private var timerChronometer: Chronometer? = null
    private var cancelButton: TextView? = null
    private var reconnectButton: TextView? = null

    private var startOffset: Long = 0
    private var matchTimeout: Long = 0

    init {

        // The view model and its observers are set up before the content view exists, so the view
        // fields are still null at this point.
        bindViewModel()

        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false
        isFocusable = false
        contentView = LayoutInflater.from(activity).inflate(R.layout.live_streaming_dialog_pk_battle_state_show, null, false)
        animationStyle = R.style.LiveStreaming_Animation_PopPannel_Left

        bindViews(contentView)
    }

    private fun bindViews(view: View) {
        cancelButton = view.findViewById(R.id.cancel)
        reconnectButton = view.findViewById(R.id.reconnect)
        pkStateText = view.findViewById(R.id.pk_state)
        timerChronometer = view.findViewById(R.id.timer_pk)

        cancelButton?.setOnClickListener(this)
        reconnectButton?.setOnClickListener(this)
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(activity, ViewModelFactory({
            activity.finish()
            BLog.e("ofExistingViewModel", IllegalStateException(LivePKBattleViewModel::class.java.name +
                    " for " + activity.javaClass.name + " does not exist yet!"))
        })).get(LivePKBattleViewModel::class.java)

        val joinMatchData = viewModel?.joinMatchInfo
        joinMatchData?.observe(activity as LifecycleOwner, PkMatchTimerObserver(joinMatchData, this))
        viewModel?.matchCountdown?.let { it.observe(activity as LifecycleOwner, PkStateObserver(it, this)) }
        viewModel?.cancelState?.let { it.observe(activity as LifecycleOwner, PkBattleEndObserver(it, this)) }
    }

    /**
     * Both values are in seconds and negative values are ignored. An offset of 5 starts the timer
     * at 00:05, and a timeout of 30 lets it tick until just past 30 seconds.
     */
    fun setMatchTimes(timeout: Long, offset: Long) {
        if (timeout < 0 || offset < 0) {
            return
        }
        this.startOffset = offset
        this.matchTimeout = timeout

        showMatching()
    }

    /**
     * Only 3 and 4 change the window. Any other value, such as the 0 written on reconnect, leaves
     * it as it is.
     */
    private fun updateState(state: Int) {
        when (state) {
            3 -> dismissIfShowing()

            4 -> showNoMatch()
        }
    }

    private fun showMatching() {
        pkStateText?.text = activity.resources.getText(R.string.live_streaming_matching)
        timerChronometer?.visibility = View.VISIBLE
        // Shift the base back so the timer shows the seconds already elapsed
        timerChronometer?.base = -(startOffset * 1000) + SystemClock.elapsedRealtime()
        timerChronometer?.start()
        reconnectButton?.visibility = View.GONE

        timerChronometer?.onChronometerTickListener = Chronometer.OnChronometerTickListener { chronometer ->
            if (chronometer != null) {
                // This stops only the ticking display once the elapsed time since base passes
                // matchTimeout seconds. The text and button stay unchanged.
                if (SystemClock.elapsedRealtime() - chronometer.base > matchTimeout * 1000) {
                    chronometer.stop()
                }
            }
        }
    }

    private fun showNoMatch() {
        pkStateText?.text = activity.resources.getText(R.string.live_streaming_no_match)
        timerChronometer?.stop()
        timerChronometer?.visibility = View.GONE
        reconnectButton?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> {
                viewModel?.loadCancelResult(roomId)
            }

            R.id.reconnect -> {
                // 0 matches no branch in updateState, so the UI stays the same until new
                // join-match data calls setMatchTimes.
                viewModel?.matchCountdown?.value = 0
                viewModel?.loadJoinMatch(roomId)
            }
        }
    }

    private fun dismissIfShowing() {
        // Dismissing is skipped while the activity is finishing or when the popup is not showing,
        // so repeated calls do nothing.
        if (!activity.isFinishing && this.isShowing) {
            dismiss()
        }
    }

    /**
     * Equality depends only on the class, so any two PkBattleStateWindow instances are equal and
     * share one hash code.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || javaClass == other?.javaClass
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    companion object {

        /**
         * Every non-null join-match value restarts the timer from zero, because the offset is
         * always 0 and the timeout comes from matchTimer.
         */
        class PkMatchTimerObserver<T>(private val data: LiveData<T>, private val window: PkBattleStateWindow) : Observer<T> {
            override fun onChanged(t: T?) {
                val it = t as LivePkBattleJoinMatch?
                it?.let {
                    window.setMatchTimes(it.matchTimer, 0L)
                }
            }
        }

        class PkStateObserver<T>(private val data: LiveData<T>, private val window: PkBattleStateWindow) : Observer<T> {
            override fun onChanged(t: T?) {
                val it = t as Int?
                it?.let {
                    window.updateState(it)
                }
            }
        }

        class PkBattleEndObserver<T>(private val data: LiveData<T>, private val window: PkBattleStateWindow) : Observer<T> {
            override fun onChanged(t: T?) {
                // Only an explicit true ends the battle. Null and false are ignored.
                if (t == true) {
                    window.timerChronometer?.stop()
                    // Setting 3 also reaches PkStateObserver, which calls dismissIfShowing.
                    // Whichever dismiss runs second finds the popup already hidden.
                    window.viewModel?.matchCountdown?.value = 3
                    window.dismissIfShowing()
                }
            }
        }
    }
}
