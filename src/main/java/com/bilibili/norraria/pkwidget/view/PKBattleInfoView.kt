/*
 * Draws a PK battle header: a final-hit view in the middle with an avatar on each side, and a
 * container whose width moves between a narrow and a wide size. Construction reads the landscape
 * flag and lays out the children. setUserInfo binds the avatars, names and click listeners, and
 * updateVotes and highlightWinner toggle the pendants. setPkState drives the width: state 2 starts
 * a shrink chain and state 3 an expand chain. Each chain is a runnable that reposts itself every
 * 15 ms. The two chains share pkState and animating, so a state change during an animation
 * reverses direction when the animation ends instead of starting a second chain.
 */
package com.bilibili.norraria.pkwidget.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.support.v4.content.ContextCompat
import app.player.DensityUtils2
import app.player.HandlerFactory
import common.R
import app.player.truncateWithEllipsis
import tv.danmaku.android.log.BLog

class PKBattleInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    interface StateListener {
        fun onChanged(value: Boolean)
    }

    companion object {
        /**
         * Kept in the companion object, so every instance shares it and the most recently
         * constructed one sets it; layoutChildren reads it to pick the width pair.
         */
        private var isLandscape = false
    }

    private val leftAvatar = AvatarView(context)
    private val rightAvatar = AvatarView(context)
    val finalHitView = FinalHitView(context)
    /**
     * Read by the posted runnables when they reach their target, to decide whether to continue in
     * the opposite direction.
     */
    @Volatile private var pkState: Int = 0

    /**
     * Container width in px for the narrow form used by state 2; set in layoutChildren and
     * replaced by updateSize.
     */
    private var originWidth: Int = 0

    /**
     * Container width in px for the wide form used by state 3; set the same way as originWidth.
     */
    private var finalWidth: Int = 0

    /**
     * Pixels added to or removed from both the container and the final-hit view on each 15 ms
     * tick; 3 dp, e.g. 9 px at density 3.
     */
    private var animStep: Int = 0

    /**
     * True while a shrink or expand runnable is posted; setPkState starts a chain only when this
     * is false.
     */
    @Volatile private var animating = false

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PkLayout)
        isLandscape = ta.getBoolean(R.styleable.PkLayout_isLand,false)
        ta.recycle()
        // Must come after the flag is read, because layoutChildren picks its widths from
        // isLandscape.
        layoutChildren()
    }

    private fun layoutChildren() {
        leftAvatar.id = R.id.pk_battle_left_avatar
        rightAvatar.id = R.id.pk_battle_right_avatar
        finalHitView.id = R.id.pk_battle_final_hit_view

        if (isLandscape) {
            originWidth = DensityUtils2.dpToPx(context, 201f)
            finalWidth = DensityUtils2.dpToPx(context, 237f)
        } else {
            originWidth = DensityUtils2.dpToPx(context, 110f)
            finalWidth = DensityUtils2.dpToPx(context, 157f)
        }

        // Each child is added before its layoutParams is cast, because addView gives a child
        // without params the RelativeLayout defaults; read earlier, they would be null.
        addView(finalHitView)
        var currentParams = finalHitView.layoutParams as LayoutParams
        currentParams.width = DensityUtils2.dpToPx(context, 90f)
        currentParams.height = DensityUtils2.dpToPx(context, 24f)
        currentParams.addRule(CENTER_IN_PARENT)
        finalHitView.layoutParams = currentParams

        addView(leftAvatar)
        currentParams = leftAvatar.layoutParams as LayoutParams
        // The -27 dp right margin pulls the left avatar 27 dp over the final-hit view, and the top
        // margin places it 8 dp lower.
        currentParams.addRule(LEFT_OF, finalHitView.id)
        currentParams.rightMargin = DensityUtils2.dpToPx(context, -27f)
        currentParams.topMargin = DensityUtils2.dpToPx(context, 8f)
        leftAvatar.layoutParams = currentParams

        addView(rightAvatar)
        currentParams = rightAvatar.layoutParams as LayoutParams
        currentParams.addRule(RIGHT_OF, finalHitView.id)
        currentParams.topMargin = DensityUtils2.dpToPx(context, 8f)
        currentParams.leftMargin = DensityUtils2.dpToPx(context, -27f)
        rightAvatar.layoutParams = currentParams

        animStep = DensityUtils2.dpToPx(context, 3f)
    }

    /**
     * origin and final are dp values converted to px. isOrigin picks which one becomes the
     * container width at once, with no animation. The parent must already have given this view
     * RelativeLayout params, or the cast throws.
     */
    fun updateSize(origin: Int, final: Int, isOrigin: Boolean) {
        originWidth = DensityUtils2.dpToPx(context, origin.toFloat())
        finalWidth = DensityUtils2.dpToPx(context, final.toFloat())
        val containerParams = layoutParams as LayoutParams
        val finalHitViewParams = finalHitView.layoutParams as LayoutParams
        containerParams.width = if (isOrigin) originWidth else finalWidth
        BLog.d("PKBattleInfoView","originWidth: " + originWidth + ", finalWidth: " + finalWidth + ", containerParamWidth: " + containerParams.width +
                ", finalHitView.width = " + finalHitViewParams.width);
        layoutParams = containerParams
        requestLayout()
    }

    /**
     * Both listeners hold the same initDto, so a tap on either avatar reaches one
     * onAnchorAvatarClickListener, which tells the sides apart by true for left and false for
     * right.
     */
    fun setUserInfo(initDto: LivePkBattleLayout.BattleInitInfo) {
        leftAvatar.loadAvatar(initDto.selfAvatarUrl)
        rightAvatar.loadAvatar(initDto.guestAvatarUrl)
        bindAvatarName(initDto.selfName, leftAvatar)
        bindAvatarName(initDto.guestName, rightAvatar)
        leftAvatar.setOnClickListener(LeftClickListener(initDto))
        rightAvatar.setOnClickListener(RightClickListener(initDto))
    }

    /**
     * Equal counts, including 0 to 0, hide both lead pendants.
     */
    fun updateVotes(selfVotes: Long, guestVotes: Long) {
        BLog.d("PKBattleInfoView","selfVotes = " + selfVotes + ", guestVotes = " + guestVotes)
        when {
            selfVotes > guestVotes -> {
                leftAvatar.showLeadPendant(true)
                rightAvatar.showLeadPendant(false)
            }
            selfVotes < guestVotes -> {
                leftAvatar.showLeadPendant(false)
                rightAvatar.showLeadPendant(true)
            }
            else -> {
                leftAvatar.showLeadPendant(false)
                rightAvatar.showLeadPendant(false)
            }
        }
    }

    /**
     * Exactly one victory pendant is shown; there is no tie case.
     */
    fun highlightWinner(isSelfWin: Boolean) {
        if (isSelfWin) {
            leftAvatar.showVictoryPendant(true)
            rightAvatar.showVictoryPendant(false)
        } else {
            rightAvatar.showVictoryPendant(true)
            leftAvatar.showVictoryPendant(false)
        }
    }

    /**
     * States other than 2 and 3 are stored but change nothing. The width check means a container
     * already at or below originWidth in state 2 does not animate.
     */
    fun setPkState(state: Int) {
        pkState = state
        when (pkState) {
            // state 2 shrinks the container back to originWidth, state 3 expands it to finalWidth
            2 -> {
                finalHitView.setFinalHit(false)
                if (!animating && layoutParams.width > originWidth) {
                    animating = true
                    scheduleShrink()
                }
            }
            3 -> {
                finalHitView.setFinalHit(true)
                if (!animating && layoutParams.width < finalWidth) {
                    animating = true
                    scheduleExpand()
                }
            }
        }
    }

    fun updateFinalHit(time: Int) {
        finalHitView.startCountdown(time)
    }

    /**
     * Returns the x, in the parent's coordinates, that centres an image of imageWidth over the
     * left avatar; for example, left 100, avatar left 20, avatar width 40 and image 30 give 100 +
     * 40 - 15 = 125.
     */
    fun getLeftAvatarX(imageWidth: Int): Int {
        return left + (leftAvatar.left + leftAvatar.width / 2) - imageWidth / 2
    }

    fun getRightAvatarX(imageWidth: Int): Int {
        return left + (rightAvatar.left + rightAvatar.width / 2) - imageWidth / 2
    }

    fun shakeRightAvatar() {
        shakeView(rightAvatar, 300)
    }

    fun shakeLeftAvatar() {
        shakeView(leftAvatar, 300)
    }

    /**
     * Starts the animation on one avatar only and leaves the other running; clearAvatarEffects
     * stops both.
     */
    fun playWinnerEffect(isLeftUser: Boolean) {
        if (isLeftUser) {
            leftAvatar.startProgressAnimation()
        } else {
            rightAvatar.startProgressAnimation()
        }
    }

    fun clearAvatarEffects() {
        leftAvatar.stopProgressAnimation()
        rightAvatar.stopProgressAnimation()
    }

    private fun bindAvatarName(name: String, avatarView: AvatarView) {
        // The name is shortened by truncateWithEllipsis with 4 before it is shown in the two
        // colours.
        val truncated = name.truncateWithEllipsis(4)
        avatarView.setMsgStyle(
                truncated,
                ContextCompat.getColor(context, R.color.widget_color_747474),
                ContextCompat.getColor(context, R.color.white))
    }

    // Narrows the container and the final hit view by animStep every 15 ms
    private fun scheduleShrink() {
        HandlerFactory.getHandler(0).postDelayed(object : Runnable {
            override fun run() {
                val layoutParams = layoutParams
                // The test runs before this tick subtracts animStep, so the tick that stops the
                // chain still narrows once more: at density 1 (step 3, origin 110), a width of 157
                // passes 154 … 115 and 112 and ends at 109.
                animating = if (layoutParams.width > originWidth + animStep) {
                    scheduleShrink()
                    true
                } else {
                    // If the state became 3 during the shrink, the chain turns into an expand and
                    // animating stays true, because setPkState did not start an expand while
                    // animating was true.
                    if (pkState == 3) {
                        scheduleExpand()
                        true
                    } else {
                        false
                    }
                }

                val hitParams = finalHitView.layoutParams as LayoutParams
                // The final-hit view changes by the same step, so the difference between its width
                // and the container's stays constant.
                hitParams.width = hitParams.width - animStep
                hitParams.addRule(CENTER_IN_PARENT)
                finalHitView.layoutParams = hitParams

                layoutParams.width = layoutParams.width - animStep
                setLayoutParams(layoutParams)
                invalidate()
            }
        }, 15)
    }

    // Widens the container and the final hit view by animStep every 15 ms
    private fun scheduleExpand() {
        HandlerFactory.getHandler(0).postDelayed(object : Runnable {
            override fun run() {
                val layoutParams = layoutParams
                // The same order as the shrink applies, test first and then add: at density 1
                // (step 3, final 157), a width of 110 passes 152 and 155 and ends at 158.
                animating = if (layoutParams.width < finalWidth - animStep) {
                    scheduleExpand()
                    true
                } else {
                    // A switch to state 2 during the expand continues into a shrink.
                    if (pkState == 2) {
                        scheduleShrink()
                        true
                    } else {
                        false
                    }
                }

                val hitParams = finalHitView.layoutParams as LayoutParams
                hitParams.width = hitParams.width + animStep
                hitParams.addRule(CENTER_IN_PARENT)
                finalHitView.layoutParams = hitParams

                layoutParams.width = layoutParams.width + animStep
                setLayoutParams(layoutParams)
                invalidate()
            }
        }, 15)
    }

    /**
     * Keyframes 0, -d, 0, d, 0, -d/2, 0 with d = 10 dp play linearly over transTime ms, so each of
     * the six moves takes a sixth of it; at 300 ms that is 50 ms each.
     */
    private fun shakeView(view: View, transTime: Long) {
        val delta = DensityUtils2.dpToPx(context, 10f)
        val shakeAnimatorX = ObjectAnimator.ofFloat(
                view,
                "translationX",
                0f, -delta.toFloat(), 0f, delta.toFloat(), 0f, -delta / 2.toFloat(), 0f)
        shakeAnimatorX.interpolator = LinearInterpolator()
        shakeAnimatorX.duration = transTime
        shakeAnimatorX.start()
    }
}
