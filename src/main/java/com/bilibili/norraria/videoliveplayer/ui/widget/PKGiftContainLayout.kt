/*
 * Plays gift icons one at a time in two stacked ImageViews, fading from whichever is shown to the
 * other. giftQueue holds the ids, and its head is the gift on screen. addGift starts playback when
 * the queue is empty. Each gift then goes through a show message, a hide message 2000 ms later, a
 * 200 ms fade-out, and then playNext, which drops the head and shows the next gift. GiftHandler
 * runs the messages on the main looper. A gift whose config has mType 2 that arrives during
 * playback replaces the waiting queue, and skipNextRemoval keeps it from being dropped as the
 * finished head.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.ResourceIds
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.lib.image.ImageLoader

class PKGiftContainLayout : FrameLayout {
    /**
     * Gift ids to play. Index 0 is on screen or about to be, and it is removed only in playNext.
     */
    private val giftQueue = ArrayList<Long>()
    private val handler = GiftHandler()
    /**
     * Set when an mType 2 gift replaced the queue. It makes the next playNext keep the head,
     * because that head is the new gift rather than the one that just played.
     */
    private var skipNextRemoval = false

    private lateinit var upperGift: ImageView
    private lateinit var underGift: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        View.inflate(context, ResourceIds.Layouts.bili_live_pk_gift_container_layout, this)
        underGift = findViewById(ResourceIds.Ids.gift_under)
        upperGift = findViewById(ResourceIds.Ids.gift_upper)
    }

    fun addGift(giftId: Long) {
        // With an empty queue the show message is sent before the id is added below. The handler
        // runs it later on the main thread, so the id is in the queue by then.
        if (!hasQueuedGifts()) {
            sendGiftMessage(giftId)
        } else {//如果正在播放，判断礼物类型
            val config = GiftPropsCache.getGiftConfig(giftId)
            // Example: with queue [A, B] and A showing, adding C of type 2 leaves [C] with
            // skipNextRemoval set. When A's fade ends, playNext keeps C and shows it, and C's own
            // fade later removes it.
            if (config != null && config.mType == 2) {
                giftQueue.clear()
                skipNextRemoval = true
            }
        }
        giftQueue.add(giftId)
    }

    fun reset() {
        skipNextRemoval = false
        giftQueue.clear()
        // Any fade started here calls playNext when it ends, which finds the queue empty and does
        // nothing.
        hideGifts()
    }

    fun cancelPending() {
        // Drops pending show and hide messages, but animations already running still end and call
        // playNext.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * A gift with no cached config is not shown and the queue moves past it. The hide follows the
     * show by 2000 ms.
     */
    private fun sendGiftMessage(giftId: Long) {
        GiftPropsCache.getGiftConfig(giftId)?.let {
            val message: Message = handler.obtainMessage()
            message.obj = it.mWebp
            message.what = MSG_SHOW_GIFT
            handler.sendMessage(message)
            handler.sendEmptyMessageDelayed(MSG_HIDE_GIFTS, 2000L)
        } ?: handler.post { playNext() }
    }


    private fun hasQueuedGifts() = giftQueue.isNotEmpty()


    /**
     * Runs when a hide animation ends, or after a gift with no cached config is passed over. It
     * drops the finished head unless skipNextRemoval is set, then shows the new head if there is one.
     */
    private fun playNext() {
        // Nothing is removed from an empty queue, as after reset.
        if (giftQueue.isNotEmpty()) {
            if (skipNextRemoval) {
                skipNextRemoval = false
            } else {
                giftQueue.removeAt(0)
            }

        }
        if (hasQueuedGifts()) {
            sendGiftMessage(giftQueue[0])
        }
    }


    private fun showGift(giftIconUrl: String) {
        // When exactly one view is visible, it fades out and the other comes in with the new icon.
        // When both are gone, underGift gets the icon. When both are visible, no branch matches
        // and nothing is shown.
        if (upperGift.visibility == View.VISIBLE && underGift.visibility == View.GONE) {
            //上层显示着，下层消失，表明是下层去显示的礼物    animate 上层  &   消失
            animateSwap(giftIconUrl, upperGift, underGift)
        } else if (underGift.visibility == View.VISIBLE && upperGift.visibility == View.GONE) {
            animateSwap(giftIconUrl, underGift, upperGift)
        } else if (upperGift.visibility == View.GONE && underGift.visibility == View.GONE) {
            //俩都消失
            animateSwap(giftIconUrl, underGift, upperGift)
        }

    }

    /**
     * upGift is the view fading out and underGift the one coming in. The parameter shadows the
     * field of the same name, so here it means the incoming view.
     */
    private fun animateSwap(
        giftIconUrl: String,
        upGift: ImageView,
        underGift: ImageView
    ) {
        val set = AnimatorSet()
        // The incoming view grows from 60% to full size while its alpha rises from 0.4 to 1, all
        // over 200 ms.
        val appearAlphaAnim = ObjectAnimator.ofFloat(underGift, View.ALPHA, 0.4f, 1.0f)
        val appearScaleXAnim = ObjectAnimator.ofFloat(underGift, View.SCALE_X, 0.6f, 1.0f)
        val appearScaleYAnim = ObjectAnimator.ofFloat(underGift, View.SCALE_Y, 0.6f, 1.0f)
        appearAlphaAnim.duration = 200
        appearScaleXAnim.duration = 200
        appearScaleYAnim.duration = 200

        // The icon is loaded into the incoming view before it appears.
        ImageLoader.getInstance().loadImageWithPlaceholder(giftIconUrl, underGift, 0)

        // If something is on screen, the appear set waits for its 200 ms fade-out through
        // SwapAnimatorListener, so a swap takes about 400 ms.
        if (upGift.visibility == View.VISIBLE) {
            upGift.clearAnimation()
            val disappearAnim = ObjectAnimator.ofFloat(upGift, View.ALPHA, 1.0f, 0.0f)
            disappearAnim.duration = 200
            disappearAnim.addListener(SwapAnimatorListener(upGift, underGift, set, appearAlphaAnim, appearScaleXAnim, appearScaleYAnim))
            disappearAnim.start()
        } else {
            underGift.clearAnimation()
            underGift.visibility = View.VISIBLE
            set.playTogether(appearAlphaAnim, appearScaleXAnim, appearScaleYAnim)
            set.start()
        }
    }

    private fun hideGifts() {
        // Each visible view fades over 200 ms, and its end callback calls playNext, which is what
        // moves the queue on.
        if (upperGift.visibility == View.VISIBLE) {
            val anim = ObjectAnimator.ofFloat(upperGift, View.ALPHA, 1.0f, 0.0f)
            anim.duration = 200
            anim.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    upperGift.visibility = View.GONE
                    playNext()
                }
            })
            anim.start()
        }

        if (underGift.visibility == View.VISIBLE) {
            val anim = ObjectAnimator.ofFloat(underGift, View.ALPHA, 1.0f, 0.0f)
            anim.duration = 200
            anim.addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    underGift.visibility = View.GONE
                    playNext()
                }
            })
            anim.start()
        }
    }


    // 消失动画完成后进行show的动画
    private class SwapAnimatorListener(val upperGift: ImageView, val underGift: ImageView, val set: AnimatorSet, val underGiftAlphaAnim: Animator, val underGiftScaleXAnim: Animator,
                                       val underGiftScaleYAnim: Animator) : AnimatorListenerAdapter() {
        /**
         * Hides the outgoing view only after its fade, then reveals the incoming one and starts
         * its grow-in.
         */
        override fun onAnimationEnd(animation: Animator?) {
            super.onAnimationEnd(animation)
            upperGift.visibility = View.GONE
            underGift.visibility = View.VISIBLE
            set.playTogether(underGiftAlphaAnim, underGiftScaleXAnim, underGiftScaleYAnim)
            set.start()
        }
    }

    private inner class GiftHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (context == null) {
                return
            }
            // Messages are dropped once the host FragmentActivity is finishing, so views of a
            // closing screen are not animated.
            if (context is FragmentActivity && (context as FragmentActivity).isFinishing) return
            // A hide that arrives while a show message is still pending is ignored, so no fade
            // runs and playNext is not reached from it.
            if (msg.what == MSG_HIDE_GIFTS && !hasMessages(MSG_SHOW_GIFT)) {
                hideGifts()
            } else if (msg.what == MSG_SHOW_GIFT) {
                showGift(msg.obj as String)
            }
        }
    }

    companion object {
        private const val MSG_SHOW_GIFT = 1
        private const val MSG_HIDE_GIFTS = 2
    }
}
