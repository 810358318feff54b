/*
 * Shows a lottery award popup inside a child layer found by id and, once its animation ends, may
 * play a one-shot SVGA gift icon in that layer's bottom-right corner. showLotteryAward removes any
 * earlier popup and stops any earlier icon. It then adds a new LotteryAwardLayout, sized by sender
 * type and placed by screen mode, and passes it a listener that removes the popup and chooses
 * whether loadGiftIcon runs. loadGiftIcon adds the icon view before parsing the asset, and both
 * the parse-error and the playback-finished callbacks remove it again. screenMode is shared by
 * both placement paths, and applyScreenMode rewrites only the popup's layout params, leaving the
 * icon's margins as they were when it was added.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.player.LiveLog
import app.ResourceIds2
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import app.player.LogTagProvider
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.danmaku.android.log.BLog

class LotteryAwardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LogTagProvider {

    /**
     * The popup now in the layer, or null when none is showing; each showLotteryAward call
     * replaces it and the end-of-animation listener clears it.
     */
    internal var mLotteryAwardLayout: LotteryAwardLayout? = null
    /**
     * Created by loadGiftIcon and set back to null once removed after a parse error, after
     * playback finishes, or in the skip branch of the award listener.
     */
    private var giftAnimationView: SVGAImageView? = null
    /**
     * Looked up on the first showLotteryAward call and kept afterwards; the popup and the icon are
     * added to this layer, not to this view directly.
     */
    private var awardLayer: FrameLayout? = null
    /**
     * Last mode passed in; loadGiftIcon reads it only when the popup animation ends, so a mode
     * change made during the popup decides the icon's margins.
     */
    private var screenMode: PlayerScreenMode = PlayerScreenMode.VERTICAL_THUMB
    /**
     * When true, the icon is skipped after the popup ends, even for senders that would otherwise
     * get it.
     */
    var showGiftAnimation = false

    override fun getLogTag(): String = "LotteryAwardView"

    /**
     * Dp values here are turned into pixels with dipToPx at each use.
     */
    val AWARDS_VIEW_PARAMS_DP = 237//默认宽、高项
    /**
     * Height used only for sender type 9, paired with a width of 237 + 2 = 239 dp.
     */
    val AWARDS_VIEW_PARAMS_KFC_DP = 259
    private val BOTTOM_MARGIN_DP = 74//距离底部距离


    // 角标-icon
    private val GIFT_ICON_SIZE_DP = 36

    // 角标-icon-横屏下边距、右边距
    private val LANDSCAPE_GIFT_ICON_BOTTOM_MARGIN_DP = 8
    private val LANDSCAPE_GIFT_ICON_RIGHT_MARGIN_DP = 14

    // 角标-icon，竖屏下边距、右边距
    private val PORTRAIT_GIFT_ICON_BOTTOM_MARGIN_DP = 8
    private val PORTRAIT_GIFT_ICON_RIGHT_MARGIN_DP = 12

    /**
     * The old popup's animators are cancelled before it is removed, so only the popup built below
     * stays in the layer; failures while removing it are logged and do not stop the new popup.
     */
    fun showLotteryAward(screenMode: PlayerScreenMode, response: NorraRiaLotteryResult) {
        if (awardLayer == null) {
            awardLayer = findViewById(ResourceIds2.Ids.lottery_award_layer)
        }
        this@LotteryAwardView.screenMode = screenMode
        mLotteryAwardLayout?.apply {
            this.cancelAnimators()
            try {
                if (LiveLog.isLevelEnabled(3)) {
                    BLog.i("gift_panel", "21 mLotteryAwardLayout = $mLotteryAwardLayout")
                }
                awardLayer?.removeView(this)
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e(this@LotteryAwardView.getLogTag(), "gift_panel 21 removeView error", e)
                }
            }
        }
        // Halts a gift icon still playing from an earlier award before the new popup appears.
        giftAnimationView?.stopAnimation()
        awardLayer?.visibility = View.VISIBLE
        mLotteryAwardLayout = LotteryAwardLayout(context, response)
        val layoutParams: FrameLayout.LayoutParams
        // Sender type 9 gets a 239 x 259 dp box; every other type gets a 237 dp square.
        if (response.mSenderType != 9) {
            layoutParams =  FrameLayout.LayoutParams(
                LiveEventReporter.dipToPx(context, AWARDS_VIEW_PARAMS_DP.toFloat()),
                LiveEventReporter.dipToPx(context, AWARDS_VIEW_PARAMS_DP.toFloat())
            )
        } else {
            layoutParams =  FrameLayout.LayoutParams(
                LiveEventReporter.dipToPx(context, (AWARDS_VIEW_PARAMS_DP + 2).toFloat()),
                LiveEventReporter.dipToPx(context, AWARDS_VIEW_PARAMS_KFC_DP.toFloat())
            )
        }
        // Landscape centres the popup, while other modes pin it bottom-centre, 74 dp above the
        // layer's bottom edge.
        if (this@LotteryAwardView.screenMode == PlayerScreenMode.LANDSCAPE) {
            layoutParams.gravity = Gravity.CENTER
        } else {
            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER
            layoutParams.bottomMargin = LiveEventReporter.dipToPx(context, BOTTOM_MARGIN_DP.toFloat())
        }
        awardLayer?.addView(mLotteryAwardLayout, layoutParams)
        // The listener below runs once the popup animation ends and decides what follows it.
        mLotteryAwardLayout!!.startAwardAnimation(this@LotteryAwardView.screenMode, awardLayer!!,
            object:  AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i("gift_panel", "showLotteryPicAnimation onAnimationEnd")
                    }
                    try {
                        if (LiveLog.isLevelEnabled(3)) {
                            BLog.i("gift_panel", "22 mLotteryAwardLayout = $mLotteryAwardLayout")
                        }
                        mLotteryAwardLayout?.apply {
                            awardLayer?.removeView(this)
                        }
                        mLotteryAwardLayout = null
                    } catch (e: Exception) {
                        if (LiveLog.isLevelEnabled(1)) {
                            BLog.e(getLogTag(), "gift_panel 22 removeView error", e)
                        }
                    }
                    mLotteryAwardLayout = null
                    // For example, a sender type of 9 always takes the else branch, so no icon is
                    // loaded and any icon view left over is dropped from the layer.
                    if (response.mSenderType != 9 && !showGiftAnimation) {
                        loadGiftIcon()
                    } else {
                        if (LiveLog.isLevelEnabled(3)) {
                            BLog.i("gift_panel", "23")
                        }
                        awardLayer?.removeView(giftAnimationView)
                        giftAnimationView = null
                    }
                }
            } )

    }

    /**
     * The icon view is added before parsing starts, so it already holds its corner while the asset
     * loads.
     */
    private fun loadGiftIcon() {
        giftAnimationView = SVGAImageView(context)
        val iconParam = FrameLayout.LayoutParams(
            LiveEventReporter.dipToPx(context, GIFT_ICON_SIZE_DP.toFloat()), LiveEventReporter.dipToPx(context, GIFT_ICON_SIZE_DP.toFloat())
        )
        // A 36 dp square at the bottom-right, with bottom and right margins of 8 and 14 dp in
        // landscape or 8 and 12 dp otherwise.
        iconParam.gravity = Gravity.BOTTOM or Gravity.RIGHT
        if (screenMode == PlayerScreenMode.LANDSCAPE) {
            iconParam.bottomMargin = LiveEventReporter.dipToPx(context, LANDSCAPE_GIFT_ICON_BOTTOM_MARGIN_DP.toFloat())
            iconParam.rightMargin = LiveEventReporter.dipToPx(context, LANDSCAPE_GIFT_ICON_RIGHT_MARGIN_DP.toFloat())
        } else {
            iconParam.bottomMargin = LiveEventReporter.dipToPx(context, PORTRAIT_GIFT_ICON_BOTTOM_MARGIN_DP.toFloat())
            iconParam.rightMargin = LiveEventReporter.dipToPx(context, PORTRAIT_GIFT_ICON_RIGHT_MARGIN_DP.toFloat())
        }
        awardLayer?.addView(giftAnimationView, iconParam)

        // Loads the named asset; the result arrives in onComplete, or in onError if parsing fails.
        var parser = SVGAParser(context)
        parser?.parse("lottery_gift_icon.svga", object : SVGAParser.ParseCallback {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // A single loop makes onFinished fire after one pass, and that callback removes
                // the icon.
                giftAnimationView?.loops = 1
                giftAnimationView?.setVideoItem(videoItem)
                val callBack = object : SVGACallback {
                    override fun onFinished() {
                        try {
                            if (LiveLog.isLevelEnabled(3)) {
                                BLog.i("gift_panel", "26")
                            }
                            // Removing the view here is what takes the icon off screen; the field
                            // is cleared afterwards even if removal throws.
                            awardLayer?.removeView(giftAnimationView)
                        } catch (e: Exception) {
                            if (LiveLog.isLevelEnabled(1)) {
                                BLog.e(getLogTag(), "gift_panel 26 removeView error", e)
                            }
                        }
                        giftAnimationView = null
                    }

                    override fun onPause() {
                    }

                    override fun onRepeat() {
                    }

                    override fun onStep(i: Int, d: Double) {
                    }

                    override fun onStart() {
                    }
                }
                giftAnimationView?.callback = callBack
                // Starts playback from the first frame.
                giftAnimationView?.stepToFrame(0, true)
            }

            override fun onCacheExist() {
            }

            // On a parse failure the empty icon view added earlier is removed so no blank square
            // stays in the corner.
            override fun onError() {
                try {
                    if (LiveLog.isLevelEnabled(3)) {
                        BLog.i("gift_panel", "25")
                    }
                    awardLayer?.removeView(giftAnimationView)
                } catch (e: Exception) {
                    if (LiveLog.isLevelEnabled(1)) {
                        BLog.e(getLogTag(), "gift_panel 25 removeView error", e)
                    }
                }
                giftAnimationView = null
            }
        })
    }


    /**
     * Rewrites the shown popup's params in place to match showLotteryAward's placement; landscape
     * resets bottomMargin to 0 because the reused params may still carry the 74 dp portrait
     * margin, whereas showLotteryAward always builds fresh params.
     */
    fun applyScreenMode(mode: PlayerScreenMode){
        this.screenMode = mode
        try {
            mLotteryAwardLayout?.let { layout ->
                (layout.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                    if (this.screenMode == PlayerScreenMode.LANDSCAPE) {
                        layoutParams.gravity = Gravity.CENTER
                        layoutParams.bottomMargin = 0
                    } else {
                        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER;
                        layoutParams.bottomMargin = LiveEventReporter.dipToPx(context, BOTTOM_MARGIN_DP.toFloat())
                    }
                }
            }
        } catch (e: Exception) {
            if (LiveLog.isLevelEnabled(1)) {
                BLog.e(getLogTag(), "mLotteryAwardLayout error", e)
            }
        }
    }
}
