/*
 * Shows a lottery prize popup and animates it away. The constructor inflates the dialog layout and
 * fills the image, the "name x count" label and a tip chosen by the sender type. It then hides
 * those views (alpha 0, image scale 0) so the animations can reveal them. startAwardAnimation must
 * be called once the view is attached: it saves the root and listener, which startFlyAnimation
 * needs, and chains appear, bounce and fly. Detaching cancels everything and removes any view
 * moved into the root.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import app.player.DensityUtil
import app.player.GiftAnimations
import app.player.LiveLog
import app.player.ResourceIds6

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.lottery.NorraRiaLotteryResult
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

import java.util.Locale

import tv.danmaku.android.log.BLog

class LotteryAwardLayout(context: Context?, var lotteryResult: NorraRiaLotteryResult?) : FrameLayout(context) {
    var animatorAwardsScale: AnimatorSet? = null
    var animatorBackScale: AnimatorSet? = null
    var animatorFly: AnimatorSet? = null
    var root: ViewGroup? = null
    var animListener: AnimatorListenerAdapter? = null
    val LOG_TAG: String = "LotteryAwardLayout"
    /**
     * Set by startAwardAnimation; it picks the fly target in startFlyAnimation.
     */
    var mScreenMode: PlayerScreenMode = PlayerScreenMode.VERTICAL_THUMB
    /**
     * The awards view after it has been moved into root. It is kept so it can be removed from root
     * when the fly ends or is cancelled.
     */
    private var flyingView: View? = null

    init {
        this.clipChildren = false
        this.addView(View.inflate(context, ResourceIds6.layout.bili_app_lottery_awards_dialog, null))
        lotteryResult?.apply {
            ImageLoader.getInstance().loadImage(this.mGiftImage, findViewById<StaticImageView>(ResourceIds6.id.iv_awards))
            // For example, name "Flower" and count 3 give "Flowerx3".
            val format =String.format(Locale.getDefault(), "%sx%d", this.mGiftName, this.mGiftNum)
            findViewById<TextView>(ResourceIds6.id.tv_awards).text = format
            // Type 0 and type 1 fill the plain tip with different strings. Type 9 hides it and
            // shows a second, two-line tip instead. Any other type leaves the tip as the layout
            // defines it.
            when(this.mSenderType){
                0 -> {
                    findViewById<TextView>(ResourceIds6.id.tv_send_tips).text = context?.getString(ResourceIds6.string.live_lottery_thank_awards_tips, this.mGiftFrom)
                }
                1 -> {
                    findViewById<TextView>(ResourceIds6.id.tv_send_tips).text = context?.getString(ResourceIds6.string.live_lottery_thank_awards_tips_anchor, this.mGiftFrom)
                }
                9 -> {

                    try {
                        findViewById<TextView>(ResourceIds6.id.tv_send_tips).visibility = GONE
                        findViewById<TextView>(ResourceIds6.id.tv_send_tips_kfc).visibility = VISIBLE
                        val spannableStringBuilder = SpannableStringBuilder("${this.mToast1}\n${this.mToast2}")
                        // The span covers only the second line and sets it to 11dp. For example,
                        // "ab" and "cde" make "ab\ncde" (length 6), so the span runs from 3 to 6.
                        spannableStringBuilder.setSpan(AbsoluteSizeSpan(11, true), spannableStringBuilder.length - mToast2.length,
                                spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                        findViewById<TextView>(ResourceIds6.id.tv_send_tips_kfc).text = spannableStringBuilder
                    } catch (e: Exception) {
                        // A failure here is only logged. The init goes on, and the second tip
                        // stays visible with whatever text it already has.
                        BLog.e(LOG_TAG, e)
                    }

                }
            }

            findViewById<TextView>(ResourceIds6.id.tv_awards).alpha = 0f
            findViewById<TextView>(ResourceIds6.id.tv_send_tips).alpha = 0f
            findViewById<TextView>(ResourceIds6.id.tv_send_tips_kfc).alpha = 0f
            findViewById<StaticImageView>(ResourceIds6.id.iv_awards).scaleX = 0f
            findViewById<StaticImageView>(ResourceIds6.id.iv_awards).scaleY = 0f
        }

    }

    fun startAwardAnimation(mScreen:PlayerScreenMode,root: ViewGroup, animListener: AnimatorListenerAdapter) {
        mScreenMode = mScreen
        this.root = root
        this.animListener = animListener
        // Fades in the background, label and whichever tip matches the sender type, which is the
        // same choice the constructor made.
        animatorBackScale = GiftAnimations.playAppear(
                findViewById(ResourceIds6.id.svga_bg),
                findViewById(ResourceIds6.id.tv_awards),
                if (lotteryResult?.mSenderType == 9) findViewById<TextView>(ResourceIds6.id.tv_send_tips_kfc) else findViewById<TextView>(ResourceIds6.id.tv_send_tips))
        animatorAwardsScale = GiftAnimations.playBounce(findViewById(ResourceIds6.id.iv_awards))
        // The fly step is chained to the end of the bounce, so it only begins after the image has
        // scaled in.
        animatorAwardsScale?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (LiveLog.isLevelEnabled(Log.DEBUG)) {
                    BLog.i("gift_panel", "animatorAwardsScale onAnimationEnd")
                }
                startFlyAnimation()
            }
        })
        // The bounce starts 400 ms after the background and text begin to appear.
        animatorAwardsScale?.startDelay = 400
        animatorBackScale?.start()
        animatorAwardsScale?.start()
    }


    fun startFlyAnimation() {
        // Without a root, set by startAwardAnimation, there is nowhere to move the awards view, so
        // the fly step is skipped.
        if(context == null) return
        if(root == null) return

        // Type 9 fades out the whole layout in place instead of flying. animListener is still told
        // when this ends.
        if (lotteryResult?.mSenderType == 9) {
            animatorFly = AnimatorSet().also {
                it.play(GiftAnimations.fadeOut(this))
            }
            animatorFly?.addListener(animListener)
            animatorFly?.start()
            return
        }

        val location = IntArray(2)
        val view = findViewById<FrameLayout>(ResourceIds6.id.fl_awards)
        // The window coordinates become the view's x and y in root below. The view stays in the
        // same spot on screen only if root's origin sits at the window's top-left corner.
        view.getLocationInWindow(location)
        if (LiveLog.isLevelEnabled(Log.DEBUG)) {
            BLog.i("gift_panel", "28")
        }
        // Reparent the awards view into the root so it can fly outside this layout
        findViewById<FrameLayout>(ResourceIds6.id.fl_content).removeView(view)
        root?.addView(view)
        flyingView = view
        view.x = location[0].toFloat()
        view.y = location[1].toFloat()

        val endLoc =
                if (mScreenMode == PlayerScreenMode.LANDSCAPE){
                    // The target is 44dp in from root's bottom-right corner. For example, a
                    // 1080x1920 root at density 3 gives (1080-132, 1920-132) = (948, 1788).
                    intArrayOf((root!!.width-DensityUtil.dpToPx(context,44f)).toInt(), (root!!.height-DensityUtil.dpToPx(context,44f)).toInt())
                }else{
                    intArrayOf(
                            (root!!.width - DensityUtil.dpToPx(context, 44f)).toInt(),
                            (root!!.height - DensityUtil.dpToPx(context, 44f)).toInt())

                }
        animatorFly = GiftAnimations.playFlyAway(view, findViewById(ResourceIds6.id.svga_bg), findViewById(ResourceIds6.id.tv_send_tips), root!!, location, endLoc)
        animatorFly?.addListener(animListener)
        // This listener is added after animListener. On end, that caller's listener runs before
        // the moved view is removed from root.
        animatorFly?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                removeFlyingView()
            }
        })
        animatorFly?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators()
    }

    /**
     * Listeners are removed before cancelling. AnimatorSet.cancel also fires onAnimationEnd, which
     * would otherwise start the fly step or call the caller's listener during teardown.
     */
    fun cancelAnimators() {
        animatorBackScale?.removeAllListeners()
        animatorAwardsScale?.removeAllListeners()
        animatorFly?.removeAllListeners()

        animatorBackScale?.cancel()
        animatorAwardsScale?.cancel()
        animatorFly?.cancel()
        clearAnimation()
        removeFlyingView()
    }

    private fun removeFlyingView() {
        // The parent is looked up at call time, so this works wherever the view now lives.
        // Clearing the field makes repeated calls, from the fly end and from cancel, do nothing.
        flyingView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        flyingView = null
    }

    companion object
}
