/*
 * Shows the win-streak result panel. showWin fills the anchor and MVP award rows with AwardView
 * items and sets the title from the win count. It then starts the arrow belt, plays an entrance
 * animation and schedules an automatic hide after ten seconds. hide clears every row, cancels the
 * entrance animation and stops the belt. The close button and setCompactMode also hide the panel,
 * and they and detachment drop the pending hide.
 */
package com.bilibili.norraria.pkwidget.view.terminatetask

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.ResourceIds5

import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin

/**
 *  悬浮层直播连赢中奖信息
 */
class LiveBattleTerminateWinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    companion object

    private val titleView: TextView
    private val anchorAwardLayout1: LinearLayout
    private val anchorAwardLayout2: LinearLayout
    private val mvpAwardLayout1: LinearLayout
    private val mvpAwardLayout2: LinearLayout
    private val shadowArrowView: LiveConveyorBeltView
    private val closeButton: TextView

    private var animatorSet: AnimatorSet? = null

    /**
     * Sets how many awards fit in each row: 5 when true, 9 when false.
     */
    private var compactAwards: Boolean = true

    init {
        inflate(context, ResourceIds5.LayoutIds.bili_live_layout_battle_terminal_win, this)

        titleView = findViewById(ResourceIds5.IdIds.title)
        anchorAwardLayout1 = findViewById(ResourceIds5.IdIds.anchor_award_layout_1)
        anchorAwardLayout2 = findViewById(ResourceIds5.IdIds.anchor_award_layout_2)
        mvpAwardLayout1 = findViewById(ResourceIds5.IdIds.mvp_award_layout_1)
        mvpAwardLayout2 = findViewById(ResourceIds5.IdIds.mvp_award_layout_2)
        shadowArrowView = findViewById(ResourceIds5.IdIds.shadow_arrow_view)
        closeButton = findViewById(ResourceIds5.IdIds.close_terminal_task)

        closeButton.setOnClickListener {
            hide()
            // Drops the scheduled hide so it cannot fire again after the panel is already closed.
            removeCallbacks(this.hideRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        removeCallbacks(this.hideRunnable)
    }

    fun setCompactMode(compact: Boolean) {
        this.compactAwards = compact

        // Hiding clears rows built with the old capacity, so the next showWin lays them out with
        // the new count.
        hide()
        removeCallbacks(this.hideRunnable)
    }

    /**
     * The rows are emptied only by hide, so awards from an earlier showWin remain unless hide ran
     * in between. A null award list leaves its rows untouched.
     */
    fun showWin(terminateWin: BattleTerminateWin) {
        val anchorAwards = terminateWin.anchorAwards
        if (anchorAwards != null) {
            addAwards(anchorAwardLayout1, anchorAwardLayout2, anchorAwards)
        }
        val mvpAwards = terminateWin.mvpAwards
        if (mvpAwards != null) {
            addAwards(mvpAwardLayout1, mvpAwardLayout2, mvpAwards)
        }

        titleView.text = context.getString(ResourceIds5.LiveStrings.live_terminate_win_title_1, terminateWin.winCount)

        requestLayout()

        shadowArrowView.startAnimation()

        show()

        // Removing the old callback first keeps at most one hide pending, so each showWin restarts
        // the full 10 000 ms timer.
        removeCallbacks(this.hideRunnable)
        postDelayed(this.hideRunnable, 10 * 1000L)
    }

    private fun show() {
        visibility = View.VISIBLE

        // The animator set is built once, on the first show, and reused later; it is not restarted
        // while it is still running.
        if (animatorSet == null || !animatorSet!!.isRunning) {
            if (animatorSet == null) {
                // The pivot is the bottom-right corner, so the scale grows from there. The width
                // and height are read only when the set is first built.
                pivotX = measuredWidth.toFloat()
                pivotY = measuredHeight.toFloat()

                // The panel slides in from one full width to the right and scales from 0.2 to 1
                // over 500 ms. It fades in over 1000 ms, so it reaches full opacity last.
                val translateAnimator = ObjectAnimator.ofFloat(this, "translationX", measuredWidth.toFloat(), 0f)
                translateAnimator.duration = 500
                val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
                alphaAnimator.duration = 1000
                val scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", .2f, 1f)
                scaleXAnimator.duration = 500
                val scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", .2f, 1f)
                scaleYAnimator.duration = 500

                animatorSet = AnimatorSet().apply {
                    playTogether(translateAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator)
                }
            }

            animatorSet?.start()
        }
    }

    fun hide() {
        visibility = View.GONE

        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet?.cancel()
        }

        // Emptying the rows here is what lets the next showWin start from blank rows.
        anchorAwardLayout1.removeAllViews()
        anchorAwardLayout2.removeAllViews()
        mvpAwardLayout1.removeAllViews()
        mvpAwardLayout2.removeAllViews()

        shadowArrowView.stopAnimation()
    }

    /**
     * The first row takes up to itemCount awards and the second takes the next itemCount; any
     * beyond that are not shown. For example, compact mode with 12 awards puts indices 0–4 in
     * layout1 and 5–9 in layout2, and drops 10–11.
     */
    private fun addAwards(layout1: LinearLayout, layout2: LinearLayout, awards: List<BattleTerminateWin.Award>) {
        if (awards.isEmpty()) {
            return
        }

        val itemCount = if (compactAwards) {
            5
        } else {
            9
        }

        val count1 = Math.min(itemCount, awards.size)
        awards.subList(0, count1).forEach { award ->
            val awardView = AwardView(context).apply {
                setAward(award)
            }

            layout1.addView(awardView)
        }

        if (awards.size > itemCount) {
            val count2 = Math.min(itemCount * 2, awards.size)
            awards.subList(itemCount, count2).forEach { award ->
                val awardView = AwardView(context).apply {
                    setAward(award)
                }

                layout2.addView(awardView)
            }
        }
    }

    /**
     * This is initialized after the init block, but it is read only from callbacks and methods
     * that run once construction has finished.
     */
    private val hideRunnable = Runnable {
        hide()
    }
}
