/*
 * Inflates and drives a PK battle widget whose children are an info view, a progress bar, bubbles,
 * crit labels, result watermarks and SVGA animations, all updated by calls from its host. The
 * expected order is: setLayoutParams or setPkBattleLayoutParams to apply dp margins,
 * setPkBattleInfo to fill user data, then playPrepareAnim and playStartAnim, then the updates
 * during the round (updateBestHelp, changePkStatus, showCritInfo, updateStatus), and finally
 * updatePkState, which shows the result and schedules destroy after `remain` seconds. State shared
 * across calls is currentModel (the last phase code, -1 after a reset), screenMode, isLand, and
 * two Rx timers that hide views later. Each timer is replaced when it is rescheduled and cancelled
 * in destroy. SVGA files are parsed asynchronously, and playback starts in the parse callback.
 */
package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.support.v4.content.ContextCompat
import app.player.DensityUtils2
import app.player.HandlerFactory
import app.player.ResourceIds5
import app.player.SchedulerProvider
import app.player.truncateWithEllipsis
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.text.NumberFormat
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import tv.danmaku.android.log.BLog

class LivePkBattleLayout
@JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    // Holds the phase code last applied by changePkStatus or setCurrentPkBattleModel, or -1 when
    // none has been applied. Because -1 differs from both 201 and 301, the first phase change
    // always takes effect. setPkBattleLayoutParams also reads it to tell the info view whether the
    // 301 phase is active.
    private var currentModel = -1
    // Set from PkBattleLayoutParams: 2 for the landscape preset and 3 for portrait. setCritMargins
    // picks its margin dimension from it. playAnimThenSchedule skips the result animations when it
    // is 1, and 1 can only arrive through a custom PkBattleLayoutParams.
    private var screenMode = 3
    // Timer from scheduleReset that calls destroy. A new schedule unsubscribes the old timer
    // first, so at most one is pending.
    private var dismissSubscription: Subscription? = null
    // Timer that hides both watermark SVGAs. Both result animations share it, so the second call
    // in showPkResult replaces the first call's timer. This is enough because hideSvga hides both
    // views.
    private var animSubscription: Subscription? = null

    // Set only by setLayoutParams. playStartAnim reads it to choose the landscape or portrait
    // start file.
    private var isLand = false
    private var layoutRoot: LinearLayout? = null
    private var selfWatermarkLayout: LinearLayout? = null
    private var guestWatermarkLayout: LinearLayout? = null
    private var selfWatermarkWord: ImageView? = null
    private var guestWatermarkWord: ImageView? = null
    private var rootView: RelativeLayout? = null

    private var infoView: PKBattleInfoView? = null
    private var progressBar: PKBattleProgressBar? = null
    private var bestHelpText: TextView? = null
    private var valueBonusText: TextView? = null
    private var valueBonusLeftAnim: SimpleDraweeView? = null
    private var valueBonusRightAnim: SimpleDraweeView? = null
    private var valueBonusLayout: LinearLayout? = null
    private var leftBubble: LiveBubbleView? = null
    private var rightBubble: LiveBubbleView? = null
    private var bestHelpLayout: LinearLayout? = null
    private var pkSvga: SVGAImageView? = null
    private var selfWatermarkImg: SVGAImageView? = null
    private var guestWatermarkImg: SVGAImageView? = null

    private var boomLeftSvga: SVGAImageView? = null
    private var boomRightSvga: SVGAImageView? = null
    private var finalHitSvga: SVGAImageView? = null

    private var leftCritText: TextView? = null
    private var leftLastText: TextView? = null
    private var rightCritText: TextView? = null
    private var rightLastText: TextView? = null

    private var rightCritValue: LiveStrokeTextView? = null
    private var leftCritValue: LiveStrokeTextView? = null

    private var leftCritLayout: LinearLayout? = null
    private var rightCritLayout: LinearLayout? = null

    init {
        initViews()
    }

    private fun initViews() {
        // Attaches the portrait layout as children of this view, and every findViewById below
        // depends on it. setPkBattleLayoutParams casts the layout params of several of these views
        // without a null check, so those ids must exist in the layout.
        inflate(context, ResourceIds5.LayoutIds.widget_bili_app_live_pk_battle_layout_port, this)

        layoutRoot = findViewById(ResourceIds5.IdIds.ll_pk_battle_layout)
        selfWatermarkLayout = findViewById(ResourceIds5.IdIds.ll_self_watermark)
        guestWatermarkLayout = findViewById(ResourceIds5.IdIds.ll_guest_watermark)
        selfWatermarkWord = findViewById(ResourceIds5.IdIds.pk_self_watermark_word)
        guestWatermarkWord = findViewById(ResourceIds5.IdIds.pk_guest_watermark_word)
        infoView = findViewById(ResourceIds5.IdIds.pk_battle_info_view)
        progressBar = findViewById(ResourceIds5.IdIds.pk_battle_progress_bar)
        bestHelpText = findViewById(ResourceIds5.IdIds.tv_pk_battle_best_help)
        valueBonusText = findViewById(ResourceIds5.IdIds.tv_pk_value_bonus)
        valueBonusLayout = findViewById(ResourceIds5.IdIds.layout_pk_value_bonus)
        valueBonusLeftAnim = findViewById(ResourceIds5.IdIds.value_bonus_anim_left)
        valueBonusRightAnim = findViewById(ResourceIds5.IdIds.value_bonus_anim_right)
        rootView = findViewById(ResourceIds5.IdIds.pk_battle_root_view)
        leftBubble = findViewById(ResourceIds5.IdIds.pk_battle_left_bubble)
        rightBubble = findViewById(ResourceIds5.IdIds.pk_battle_right_bubble)
        bestHelpLayout = findViewById(ResourceIds5.IdIds.ll_pk_battle_best_help)
        pkSvga = findViewById(ResourceIds5.IdIds.svga_pk_battle)
        selfWatermarkImg = findViewById(ResourceIds5.IdIds.pk_self_watermark_img)
        guestWatermarkImg = findViewById(ResourceIds5.IdIds.pk_guest_watermark_img)
        boomLeftSvga = findViewById(ResourceIds5.IdIds.svga_pk_battle_boom_left)
        boomRightSvga = findViewById(ResourceIds5.IdIds.svga_pk_battle_boom_right)
        finalHitSvga = findViewById(ResourceIds5.IdIds.svga_final_hit)

        leftCritText = findViewById(ResourceIds5.IdIds.tv_left_crit)
        leftLastText = findViewById(ResourceIds5.IdIds.tv_left_last)
        rightCritText = findViewById(ResourceIds5.IdIds.tv_right_crit)
        rightLastText = findViewById(ResourceIds5.IdIds.tv_right_last)

        rightCritValue = findViewById(ResourceIds5.IdIds.tv_crit_value_right)
        leftCritValue = findViewById(ResourceIds5.IdIds.tv_crit_value_left)

        leftCritLayout = findViewById(ResourceIds5.IdIds.layout_left_crit)
        rightCritLayout = findViewById(ResourceIds5.IdIds.layout_right_crit)

        // The bubbles start hidden and appear only through showPkHint.
        rightBubble?.visibility = View.GONE
        leftBubble?.visibility = View.GONE
    }

    // Picks one of two presets whose sizes are in dp, and setPkBattleLayoutParams converts them to
    // pixels. isLand is stored first so that a later playStartAnim picks the matching file.
    fun setLayoutParams(isLand: Boolean) {
        this.isLand = isLand
        val layoutParams = if (isLand) {
            PkBattleLayoutParams(pkProgressBarMarginTop = 135, svgaMarginTop = 60, pkProgressBarHorizontalMargin = 152,
                    pkBestHelpHorizontalMargin = 190, pkValueBonusHorizontalMargin = 213, pkInfoViewOriginWidth = 233,
                    pkInfoViewFinalWidth = 269, pkSvgaBoomMarginTop = 100, screenMode = 2)
        } else {
            PkBattleLayoutParams(pkProgressBarMarginTop = 270, svgaMarginTop = 200, pkProgressBarHorizontalMargin = 51,
                    pkBestHelpHorizontalMargin = 83, pkValueBonusHorizontalMargin = 92, pkInfoViewOriginWidth = 161,
                    pkInfoViewFinalWidth = 184, pkSvgaBoomMarginTop = 220, screenMode = 3)
        }
        setPkBattleLayoutParams(layoutParams)
    }

    fun setPkBattleLayoutParams(pkBattleLayoutParams: PkBattleLayoutParams) {
        // This must be stored before setCritMargins runs at the end of this method, because
        // setCritMargins reads screenMode.
        screenMode = pkBattleLayoutParams.screenMode
        // The third argument is false only while the 301 phase is current, so a resize during that
        // phase passes false.
        infoView?.updateSize(pkBattleLayoutParams.pkInfoViewOriginWidth,
                pkBattleLayoutParams.pkInfoViewFinalWidth, currentModel != 301)

        // Every size is converted from dp to pixels through DensityUtils2 before it is applied as
        // a margin.
        val pkBattleBarMarginTop = DensityUtils2.dpToPx(context, pkBattleLayoutParams.pkProgressBarMarginTop.toFloat())
        val svgaMarginTop = DensityUtils2.dpToPx(context, pkBattleLayoutParams.svgaMarginTop.toFloat())
        val pkProgressBarHorizontalMargin = DensityUtils2.dpToPx(context, pkBattleLayoutParams.pkProgressBarHorizontalMargin.toFloat())
        val pkBestHelpHorizontalMargin = DensityUtils2.dpToPx(context, pkBattleLayoutParams.pkBestHelpHorizontalMargin.toFloat())
        val pkValueBonusHorizontalMargin = DensityUtils2.dpToPx(context, pkBattleLayoutParams.pkValueBonusHorizontalMargin.toFloat())

        val svgaBoomMarginTop = DensityUtils2.dpToPx(context, pkBattleLayoutParams.pkSvgaBoomMarginTop.toFloat())

        // These casts assume the parent types in the XML: layoutRoot, pkSvga, progressBar, the
        // boom views and the crit layouts sit in a RelativeLayout, while bestHelpLayout and
        // valueBonusLayout sit in a LinearLayout. A different parent type, or a null view, makes
        // the cast throw.
        val progressBarLayoutParams = layoutRoot?.layoutParams as RelativeLayout.LayoutParams
        val svgaLayoutParams = pkSvga?.layoutParams as RelativeLayout.LayoutParams
        val progressLayoutParams = progressBar?.layoutParams as RelativeLayout.LayoutParams
        val helpLayoutParams = bestHelpLayout?.layoutParams as LinearLayout.LayoutParams
        val valueBonusLayoutParams = valueBonusLayout?.layoutParams as LinearLayout.LayoutParams

        val boomLeftLayoutParams = boomLeftSvga?.layoutParams as RelativeLayout.LayoutParams
        val boomRightLayoutParams = boomRightSvga?.layoutParams as RelativeLayout.LayoutParams

        val leftCritLayoutParams = leftCritLayout?.layoutParams as RelativeLayout.LayoutParams
        val rightCritLayoutParams = rightCritLayout?.layoutParams as RelativeLayout.LayoutParams

        // Each helper changes the view's existing params object and assigns it back, which makes
        // the view lay out again with the new margins.
        setTopMargin(pkBattleBarMarginTop, progressBarLayoutParams, layoutRoot)
        setTopMargin(svgaMarginTop, svgaLayoutParams, pkSvga)
        setTopMargin(svgaBoomMarginTop, boomLeftLayoutParams, boomLeftSvga)
        setTopMargin(svgaBoomMarginTop, boomRightLayoutParams, boomRightSvga)
        setHorizontalMargin(pkProgressBarHorizontalMargin, progressLayoutParams, progressBar)
        setLinearHorizontalMargin(pkBestHelpHorizontalMargin, helpLayoutParams, bestHelpLayout)
        setLinearHorizontalMargin(pkValueBonusHorizontalMargin, valueBonusLayoutParams, valueBonusLayout)
        setCritMargins(leftCritLayoutParams, rightCritLayoutParams)
    }

    // Replaces only the top margin; the left, right and bottom margins are carried over.
    private fun setTopMargin(topMargin: Int, layoutParams: RelativeLayout.LayoutParams, view: View?) {
        layoutParams.setMargins(layoutParams.leftMargin, topMargin, layoutParams.rightMargin, layoutParams.bottomMargin)
        view?.layoutParams = layoutParams
    }

    // Sets the same margin on the left and right and keeps the top and bottom. In portrait, for
    // example, the progress bar gets 51 dp on both sides.
    private fun setHorizontalMargin(margin: Int, layoutParams: RelativeLayout.LayoutParams, view: View?) {
        layoutParams.setMargins(margin, layoutParams.topMargin, margin, layoutParams.bottomMargin)
        view?.layoutParams = layoutParams
    }

    // Same as setHorizontalMargin, but for a child of a LinearLayout.
    private fun setLinearHorizontalMargin(margin: Int, layoutParams: LinearLayout.LayoutParams, view: View?) {
        layoutParams.setMargins(margin, layoutParams.topMargin, margin, layoutParams.bottomMargin)
        view?.layoutParams = layoutParams
    }

    // Landscape (screenMode 2) uses the _right dimension, and every other mode uses the _left one.
    // In both cases the value becomes the left crit layout's right margin and the right crit
    // layout's left margin, so each label gets the same gap on its inner side.
    private fun setCritMargins(leftCritLayoutParams: RelativeLayout.LayoutParams, rightCritLayoutParams: RelativeLayout.LayoutParams) {
        // getDimension returns pixels as a Float, and toInt below truncates the fraction.
        val pkBattleCritMarginsRight = resources.getDimension(ResourceIds5.DimenIds.live_streaming_pk_battle_crit_margins_right)
        val pkBattleCritMarginsLeft = resources.getDimension(ResourceIds5.DimenIds.live_streaming_pk_battle_crit_margins_left)
        if (screenMode == 2) {
            leftCritLayoutParams.setMargins(leftCritLayoutParams.leftMargin, leftCritLayoutParams.topMargin, pkBattleCritMarginsRight.toInt(), leftCritLayoutParams.bottomMargin)
            rightCritLayoutParams.setMargins(pkBattleCritMarginsRight.toInt(), rightCritLayoutParams.topMargin, rightCritLayoutParams.rightMargin, rightCritLayoutParams.bottomMargin)
        } else {
            leftCritLayoutParams.setMargins(leftCritLayoutParams.leftMargin, leftCritLayoutParams.topMargin, pkBattleCritMarginsLeft.toInt(), leftCritLayoutParams.bottomMargin)
            rightCritLayoutParams.setMargins(pkBattleCritMarginsLeft.toInt(), rightCritLayoutParams.topMargin, rightCritLayoutParams.rightMargin, rightCritLayoutParams.bottomMargin)
        }
        rightCritLayout?.layoutParams = rightCritLayoutParams
        leftCritLayout?.layoutParams = leftCritLayoutParams
    }

    // Only 201 is accepted; any other value leaves currentModel unchanged. After this call,
    // changePkStatus with 201 does nothing, because currentModel already equals 201.
    fun setCurrentPkBattleModel(currentPkBattleModel: Int) {
        if (currentPkBattleModel == 201) {
            currentModel = 201
        }
    }

    // The whole init object goes to the info view. Only the value description goes to the progress
    // bar.
    fun setPkBattleInfo(livePkParams: BattleInitInfo) {
        infoView?.setUserInfo(livePkParams)
        progressBar?.setPkBattleValueDesc(livePkParams.pkBattleValueDesc)
    }

    fun playPrepareAnim(playTime: Int) {
        BLog.d("LivePkBattleLayout", "playPkBattlePrePareAnim playTime = $playTime")
        // The value is passed on to stepToFrame, so it sets the starting frame rather than a
        // repeat count. For example, playTime 3 gives frame 140 and playTime 10 gives frame 0.
        // This is the only call that sets the video item.
        loadSvgaAnim(200 - playTime * 20, "live_pk_battle_prepare.svga", pkSvga, true)
    }

    fun playStartAnim(totalTime: Int) {
        BLog.d("LivePkBattleLayout", "playPkBattleStartAnim pk total time = $totalTime")

        // The start animation plays from frame 1. The countdown is then pushed to the info view,
        // and the progress bar's prepare phase starts.
        val startAnim = if (isLand) "live_pk_battle_start_land.svga" else "live_pk_battle_start_port.svga"
        loadSvgaAnim(1, startAnim, pkSvga, false)
        setPkCountdown(totalTime)
        progressBar?.startPrepare()
    }

    // The left and right values drive both the progress bar (as Float) and the info view's vote
    // display (as Long). An empty name shows the "- -" placeholder; any other name is cut by
    // truncateWithEllipsis with a limit of 8.
    fun updateBestHelp(leftValue: Long, rightValue: Long, selfBestUserName: String) {
        progressBar?.updateProgress(leftValue.toFloat(), rightValue.toFloat())
        if (TextUtils.isEmpty(selfBestUserName)) {
            bestHelpText?.text = "- -"
        } else {
            bestHelpText?.text = selfBestUserName.truncateWithEllipsis(8)
        }
        infoView?.updateVotes(leftValue, rightValue)
    }

    // Status 1 shows the bonus, and any other status hides it. The hint reads name, space,
    // percent, the resource suffix and a trailing space. For example, value 0.2 with name N gives
    // "N 20%" followed by the suffix and a space. The colour span covers only the name, from index
    // 0 to valueName.length.
    fun showValueBonus(status: Int, valueName: String, value: Float) {
        val hintType = context.getString(ResourceIds5.LiveStrings.widget_live_pk_battle_value_add)
        val percent = formatPercent(value.toDouble())
        if (status == 1) {
            val hint = "$valueName $percent$hintType "
            val hintStr = SpannableString(hint)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(context, ResourceIds5.ColorIds.pk_battle_magic_name))
            hintStr.setSpan(colorSpan, 0, valueName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            valueBonusText?.text = hintStr
            loadBonusAnim()
            valueBonusLayout?.visibility = View.VISIBLE
        } else {
            valueBonusLayout?.visibility = GONE
        }
    }

    // The self hint goes to the left bubble, and the guest hint goes to the right bubble.
    fun showPkHint(isSelf: Boolean, hintMsg: String) {
        if (isSelf) {
            showSelfBubble(hintMsg)
        } else {
            showGuestBubble(hintMsg)
        }
    }

    // The self status drives the left "last hit" label, and the guest status drives the right one.
    // Status 0 hides a label, 1 shows the final-hit style, 2 shows the immune style, and any other
    // value leaves the label unchanged.
    fun updateStatus(selfStatus: Int, guestStatus: Int) {
        BLog.d("LivePkBattleLayout", "selfStatus = $selfStatus , guestStatus = $guestStatus")
        showFinalHitState(selfStatus, guestStatus)
    }

    fun updatePkState(status: Int, remain: Int, leftValue: Long, rightValue: Long) {
        progressBar?.updateProgress(leftValue.toFloat(), rightValue.toFloat())
        // Statuses 0 and 1 highlight nobody. Status -1 calls highlightWinner(false), and every
        // other value calls highlightWinner(true).
        if (status != 1 && status != 0) {
            if (status == -1) {
                infoView?.highlightWinner(false)
            } else {
                infoView?.highlightWinner(true)
            }
        }
        // The result watermarks animate for -1, 1, 2 and 3. The whole widget is then destroyed
        // after `remain` seconds, and the watermark animations are hidden after the same delay.
        showPkResult(status, remain)
        scheduleReset(remain.toLong())
    }

    fun setPkCountdown(countdown: Int) {
        infoView?.updateFinalHit(countdown)
    }

    // The countdown is always forwarded. The phase block runs only when the status differs from
    // currentModel, so repeated pushes of the same phase do not replay the final-hit animation or
    // restart the buzzer. Any code other than 201 or 301 is stored in currentModel but changes
    // nothing else.
    fun changePkStatus(isSelf: Boolean, status: Int, countdown: Int) {
        BLog.d("LivePkBattleLayout", "pk battle model status $currentModel, pkBattleIngStatus = $status")
        setPkCountdown(countdown)
        if (currentModel != status) {
            currentModel = status
            when (status) {
                201 -> {
                    progressBar?.stopBuzzer()
                    infoView?.clearAvatarEffects()
                    infoView?.setPkState(2)
                    progressBar?.setPKStatus(2)
                }
                301 -> {
                    // isSelf picks the side of both the final-hit animation and the winner effect.
                    // The buzzer then runs until a 201 status or resetLayout stops it.
                    playFinalHitAnim(isSelf)
                    infoView?.playWinnerEffect(isSelf)
                    progressBar?.startBuzzer()
                    infoView?.setPkState(3)
                    progressBar?.setPKStatus(3)
                }
                else -> {

                }
            }
        }
    }

    // Moves only the progress bar to state 2. currentModel and the info view are left unchanged.
    fun setProgressPhaseTwo() {
        progressBar?.setPKStatus(2)
    }

    // When isSelf is true, the left boom plays, the value is shown on the right crit view and the
    // right avatar shakes; otherwise everything is mirrored. The vertical offset is computed from
    // the left labels when isSelf is true and from the right labels otherwise, as
    // updateCritPosition takes isSelf directly.
    fun showCritInfo(isSelf: Boolean, critNum: Int) {
        val applyCrit: (String, SVGAImageView?, LiveStrokeTextView?) -> Unit = { svga, image, text ->
            loadSvgaAnim(1, svga, image, false)
            text?.text = "+$critNum"
            updateCritPosition(isSelf, text)
        }
        if (isSelf) {
            applyCrit("live_pk_battle_boom_left.svga", boomLeftSvga, rightCritValue)
            infoView?.shakeRightAvatar()
        } else {
            applyCrit("live_pk_battle_boom_right.svga", boomRightSvga, leftCritValue)
            infoView?.shakeLeftAvatar()
        }
    }

    // The label receives the resource prefix followed by critValue and is made visible. Because
    // calcCritOffset counts visible labels, showing one before showCritInfo lifts the crit value
    // further.
    fun showOpposeCrit(isSelf: Boolean, critValue: String) {
        BLog.d("LivePkBattleLayout", "selfValue = $isSelf guestValue = $critValue")
        val showOpposeText: (TextView?, String) -> Unit = { textView, value ->
            val hint = context.getString(ResourceIds5.LiveStrings.widget_live_pk_battle_oppose_crit) + value
            textView?.text = hint
            textView?.visibility = View.VISIBLE
        }
        if (isSelf) {
            showOpposeText(leftCritText, critValue)
        } else {
            showOpposeText(rightCritText, critValue)
        }
    }

    private fun updateCritPosition(isSelf: Boolean, valueView: LiveStrokeTextView?) {
        val valueViewHeight = if (isSelf) calcCritOffset(leftCritText, leftLastText) else calcCritOffset(rightCritText, rightLastText)
        animateCritHeight(valueView, valueViewHeight)
    }

    // Both labels visible gives -150, exactly one gives -100, and none (or null views) gives -70.
    // The both-visible test must come first, because the one-visible test also matches that case.
    private fun calcCritOffset(textView: TextView?, lastTextView: TextView?) : Float {
        return if (textView != null && textView.visibility == View.VISIBLE
                && lastTextView != null && lastTextView.visibility == View.VISIBLE) {
            -200.0f + 50.0f
        } else if (textView?.visibility == View.VISIBLE
                || lastTextView?.visibility == View.VISIBLE) {
            -100.0f
        } else {
            -70.0f
        }
    }

    private fun animateCritHeight(view: LiveStrokeTextView?, f: Float) {
        BLog.d("LivePkBattleLayout", "valueViewHeight = $f")
        // ValueHeightRunnable runs 700 ms after posting and animates the value view by f.
        HandlerFactory.postDelayed(0, ValueHeightRunnable(view, f), 700L)
    }

    // The bubble is shown and its countdown started before it is positioned. measure(0, 0) uses
    // unspecified specs, giving the bubble's natural width before layout, and getLeftAvatarX turns
    // that width into a left margin. The -12 dp bottom margin pulls the bubble down over the info
    // view. The bubble's parent must be a RelativeLayout because of the cast.
    private fun showSelfBubble(text: String) {
        leftBubble?.text = text
        leftBubble?.visibility = VISIBLE
        leftBubble?.startCountdown()
        val layoutParams = leftBubble?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.ABOVE, infoView?.id ?: 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        leftBubble?.measure(0, 0)
        layoutParams.leftMargin = infoView?.getLeftAvatarX(leftBubble?.measuredWidth ?: 0) ?: 0
        layoutParams.bottomMargin = DensityUtils2.dpToPx(context, -12.0f)
        leftBubble?.layoutParams = layoutParams
    }

    private fun showGuestBubble(text: String) {
        rightBubble?.text = text
        rightBubble?.visibility = VISIBLE
        rightBubble?.startCountdown()
        val layoutParams = rightBubble?.layoutParams as RelativeLayout.LayoutParams
        // Both bubbles align to the parent's left edge, so the right bubble's horizontal position
        // comes entirely from the left margin given by getRightAvatarX.
        layoutParams.addRule(RelativeLayout.ABOVE, infoView?.id ?: 0)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        rightBubble?.measure(0, 0)
        layoutParams.leftMargin = infoView?.getRightAvatarX(rightBubble?.measuredWidth ?: 0) ?: 0
        layoutParams.bottomMargin = DensityUtils2.dpToPx(context, -12.0f)
        rightBubble?.layoutParams = layoutParams
    }

    private fun showFinalHitState(leftState: Int, rightState: Int) {

        // Applies one status code to one label. isSelf selects the left-side or right-side
        // background.
        val setState: (Int, TextView?, Boolean) -> Unit = { critState, textView, isSelf ->
            when (critState) {
                0 -> textView?.visibility = View.GONE
                1 -> setCritHitStyle(isSelf, textView, ResourceIds5.LiveStrings.widget_live_pk_battle_lasted_hit,
                        ResourceIds5.DrawableIds.widget_bg_pk_battle_final_hit_left,
                        ResourceIds5.DrawableIds.widget_bg_pk_battle_final_hit_right)
                2 -> setCritHitStyle(isSelf, textView, ResourceIds5.LiveStrings.widget_live_pk_battle_immune_last_hit,
                        ResourceIds5.DrawableIds.widget_bg_pk_battle_immune_last_hit_left,
                        ResourceIds5.DrawableIds.widget_bg_pk_battle_immune_last_hit_right)
                else -> {

                }
            }
        }

        setState(leftState, leftLastText, true)
        setState(rightState, rightLastText, false)
    }

    private fun playFinalHitAnim(isSelf: Boolean) {
        if (isSelf) {
            // The self side uses the left final-hit file. Both sides play in finalHitSvga from
            // frame 1, and the view is set to GONE when playback finishes.
            loadSvgaAnim(1, "live_pk_battle_final_hit_lift.svga", finalHitSvga, false)
        } else {
            loadSvgaAnim(1, "live_pk_battle_final_hit_right.svga", finalHitSvga, false)
        }
    }

    // Shows the label, sets the text resource, and uses leftBg unless isSelf is false.
    private fun setCritHitStyle(isSelf: Boolean, textView: TextView?, strId: Int, leftBg: Int, rightBg: Int) {
        textView?.visibility = View.VISIBLE
        textView?.setText(strId)
        var bgId = leftBg
        if (!isSelf) {
            bgId = rightBg
        }
        textView?.background = ContextCompat.getDrawable(context, bgId)
    }

    private fun loadBonusAnim() {
        val uri = "res://${context.packageName}/${ResourceIds5.DrawableIds.widget_ic_value_bonus_animation}"
        ImageLoader.getInstance().loadImageWithPlaceholder(uri, valueBonusLeftAnim, 0)
        ImageLoader.getInstance().loadImageWithPlaceholder(uri, valueBonusRightAnim, 0)
    }

    private fun showPkResult(status: Int, remain: Int) {
        BLog.d("LivePkBattleLayout", "setPkBattleResultView")
        // The watermark word views become visible for every status, including codes that set no
        // background or animation.
        selfWatermarkLayout?.visibility = View.VISIBLE
        guestWatermarkLayout?.visibility = View.VISIBLE
        selfWatermarkWord?.visibility = View.VISIBLE
        guestWatermarkWord?.visibility = View.VISIBLE
        // -1 means self lost: self gets the failure animation and the ic_bai background, and the
        // guest gets the victory animation and ic_sheng.
        if (status == -1) {
            BLog.d("LivePkBattleLayout", "self failure")
            playAnimThenSchedule(remain.toLong(), "live_pk_failure.svga", selfWatermarkImg)
            playAnimThenSchedule(remain.toLong(), "live_pk_victory.svga", guestWatermarkImg)
            selfWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_bai)
            guestWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_sheng)
        } else if (status == 1) {
            BLog.d("LivePkBattleLayout", "self tie")
            // Status 1 is a tie, and both sides get the ic_ping background with their own
            // animation file.
            playAnimThenSchedule(remain.toLong(), "live_pk_level_22.svga", selfWatermarkImg)
            playAnimThenSchedule(remain.toLong(), "live_pk_level_33.svga", guestWatermarkImg)
            selfWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_ping)
            guestWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_ping)
        } else if (status == 2 || status == 3) {
            BLog.d("LivePkBattleLayout", "self victory")
            playAnimThenSchedule(remain.toLong(), "live_pk_failure.svga", guestWatermarkImg)
            playAnimThenSchedule(remain.toLong(), "live_pk_victory.svga", selfWatermarkImg)
            selfWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_sheng)
            guestWatermarkWord?.setBackgroundResource(ResourceIds5.DrawableIds.ic_bai)
        }
    }

    private fun playAnimThenSchedule(delaySeconds: Long, svga: String, svgaImg: SVGAImageView?) {
        // Nothing happens at all in screenMode 1, including the hide timer. The delay is counted
        // in seconds, and the hide is observed on the main scheduler because it touches views.
        if (screenMode != 1) {
            loadSvgaAnim(1, svga, svgaImg)
            animSubscription?.unsubscribe()
            animSubscription = Observable.just("")
                    .delay(delaySeconds, TimeUnit.SECONDS)
                    .subscribeOn(SchedulerProvider.ioScheduler())
                    .observeOn(SchedulerProvider.mainScheduler())
                    .subscribe {
                        hideSvga()
                    }
        }
    }

    // INVISIBLE keeps the views' space, unlike hideWatermarks, which uses GONE.
    private fun hideSvga() {
        selfWatermarkImg?.stopAnimation()
        guestWatermarkImg?.stopAnimation()
        guestWatermarkImg?.visibility = INVISIBLE
        selfWatermarkImg?.visibility = INVISIBLE
    }

    // Expects a fraction; with zero fraction digits, 0.2 becomes "20%". The format follows the
    // default locale. If formatting throws, the empty string is returned.
    private fun formatPercent(percent: Double): String {
        var percentStr = ""
        try {
            val nf = NumberFormat.getPercentInstance()  // 获得百分比格式
            nf.maximumFractionDigits = 0
            percentStr = nf.format(percent)
        } catch (e: Exception) {
            BLog.d("LivePkBattleLayout", e.toString())
        }
        return percentStr
    }

    // Parsing is asynchronous. On error the target view keeps whatever it showed before. On
    // success the old animation is stopped and its drawable cleared before the new SVGADrawable is
    // set, so the previous animation cannot keep playing. The video item is set only when the flag
    // is true.
    private fun loadSvgaAnim(times: Int, svga: String, svgaImageView: SVGAImageView?, setVideoItem: Boolean = false) {
        SVGAParser(context).parse(svga, object : SVGAParser.ParseCompletion {
            override fun onCacheExist() {}

            override fun onError() {
                BLog.d("LivePkBattleLayout", "parse svga error")
            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
                BLog.d("LivePkBattleLayout", "parse svga complete videoItem = $videoItem")
                svgaImageView?.stopAnimation(true)
                svgaImageView?.setImageDrawable(null)
                val videoDrawable = SVGADrawable(videoItem)
                svgaImageView?.setImageDrawable(videoDrawable)
                if (setVideoItem) {
                    svgaImageView?.setVideoItem(videoItem)
                }
                playSvgaAnim(times, svgaImageView)
            }
        })
    }

    // SvgaStateListener sets the view to GONE when its onFinished() callback fires.
    private fun playSvgaAnim(times: Int, svga: SVGAImageView?) {
        BLog.d("LivePkBattleLayout", "playPkBattleAnim")
        svga?.visibility = View.VISIBLE
        // Jumps to frame `times` and starts playing from there. The callback is set after playback
        // starts.
        svga?.stepToFrame(times, true)
        svga?.setCallback(SvgaStateListener(svga))
    }

    // Each call cancels the pending reset and starts a new one, so every updatePkState restarts
    // the countdown to destroy.
    private fun scheduleReset(dismissDelay: Long) {
        BLog.d("LivePkBattleLayout", "进度条冻结时间 time =$dismissDelay")

        dismissSubscription?.unsubscribe()
        dismissSubscription = Observable.just("")
                .delay(dismissDelay, TimeUnit.SECONDS)
                .subscribeOn(SchedulerProvider.ioScheduler())
                .observeOn(SchedulerProvider.mainScheduler())
                .subscribe {
                    BLog.d("LivePkBattleLayout", "dismiss reset pkBattle layout")
                    destroy()
                }
    }

    // Called both by the host and by the reset timer. It hides the widget, cancels the info view's
    // countdown, hides the result SVGAs, cancels both timers and then resets the children.
    fun destroy() {
        BLog.d("LivePkBattleLayout", " LivePkBattleLayout destroy")
        visibility = View.GONE
        // Each link is null-safe, so the cancel is skipped if any view in the chain is missing.
        infoView?.finalHitView?.countdownView?.cancelCountdown()

        hideSvga()

        if (animSubscription != null && !animSubscription!!.isUnsubscribed) {
            animSubscription!!.unsubscribe()
        }
        if (dismissSubscription != null && !dismissSubscription!!.isUnsubscribed) {
            dismissSubscription!!.unsubscribe()
        }
        resetLayout()
    }

    // Returns the children to their starting state: progress bar state 0, buzzer off, info view
    // state 2, labels and watermarks GONE, and an empty best-help text. Resetting currentModel to
    // -1 lets the next changePkStatus apply. No method of this class makes the layout itself
    // visible again.
    private fun resetLayout() {
        BLog.d("LivePkBattleLayout", "reset pk battle layout")
        visibility = View.GONE
        progressBar?.setPKStatus(0)
        progressBar?.stopBuzzer()
        infoView?.clearAvatarEffects()
        infoView?.setPkState(2)
        hideWatermarks()
        currentModel = -1
        bestHelpText?.setText("")
    }

    private fun hideWatermarks() {
        selfWatermarkWord?.visibility = GONE
        guestWatermarkWord?.visibility = GONE

        leftCritText?.visibility = GONE
        rightCritText?.visibility = GONE
        leftLastText?.visibility = GONE
        rightLastText?.visibility = GONE
        guestWatermarkImg?.visibility = GONE
        selfWatermarkImg?.visibility = GONE
    }

    // All fields except screenMode are in dp and are converted to pixels in
    // setPkBattleLayoutParams. screenMode 2 is the landscape preset, 3 the portrait one, and 1
    // turns off the result animations.
    class PkBattleLayoutParams(
        val pkProgressBarMarginTop: Int,
        val svgaMarginTop: Int,
        val pkProgressBarHorizontalMargin: Int,
        val pkBestHelpHorizontalMargin: Int,
        val pkValueBonusHorizontalMargin: Int,
        val pkInfoViewOriginWidth: Int,
        val pkInfoViewFinalWidth: Int,
        val pkSvgaBoomMarginTop: Int,
        val screenMode: Int
    )

    // Passed whole to the info view by setPkBattleInfo. This class itself reads only
    // pkBattleValueDesc.
    class BattleInitInfo(
        val selfAvatarUrl: String,
        val guestAvatarUrl: String,
        val pkBattleValueDesc: String,
        val selfName: String,
        val guestName: String,
        val onAnchorAvatarClickListener: PKBattleInfoView.StateListener)

    companion object

}
