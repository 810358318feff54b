/*
 * Base holder for interaction rows. bind keeps the current message and points its click callback
 * at the holder's two lambdas. The adapter's attach and detach hooks call refreshAnchor and
 * onViewDetached, which run a shimmer on the message's image span. Each holder has its own
 * animator, built on first use and retargeted on each start.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import app.player.TextInvalidateListener
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.interaction.span.ShimmerImageSpan
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage

/**
 * 消息区显示的view的基类，具体样式根据消息类型而定
 */
open class MsgViewHolder(
    item: View,
    val viewType: Int,
    val callback: (Long, String, BaseClickableMsg) -> Unit,
    val authorNameClick: (Long) -> Unit
) : RecyclerView.ViewHolder(item) {

    var messageText: TextView? = null
    private var msg: BaseClickableMsg? = null
    //动画
    private var shimmerAnimator: ObjectAnimator? = null

    /**
     * Passes the message's ClickCallback on to the constructor lambdas. onUserClick passes only
     * the uid and drops userCardFrom.
     */
    private val listener = object : BaseClickableMsg.ClickCallback {
        override fun onUserClickMsg(uid: Long, userCardFrom: String, msg: BaseClickableMsg) {
            callback.invoke(uid, userCardFrom, msg)
        }

        override fun onUserClick(uid: Long, userCardFrom: String) {
            authorNameClick.invoke(uid)
        }
    }

    @CallSuper
    open fun bind(msg: BaseClickableMsg?) {
        // refreshAnchor later reads this stored message, so it is set on every bind, including
        // null.
        this.msg = msg
        msg?.clickListener = listener
    }

    /**
     * 刷新 shimmer 动画
     */
    fun refreshAnchor() {
        val m = msg
        // Only a visible LiveChatMessage starts the shimmer. Other messages leave any existing
        // animator untouched.
        if (m is LiveChatMessage) {
            if (m.visible) {
                startShimmer(m.imageSpan)
            }
        }
    }

    /**
     * 停止 shimmer 动画
     */
    fun onViewDetached() {
        stopShimmer()
    }

    private fun startShimmer(span: ShimmerImageSpan?) {
        if (span != null) {
            if (shimmerAnimator == null) {
                // Animates the span's translationX from 0 to 1 every 500 ms, repeating until
                // cancelled. On each frame the listener redraws the text, using messageText as it
                // was when the animator was built.
                shimmerAnimator = ObjectAnimator.ofFloat(span, "translationX", 0f, 1f)
                shimmerAnimator?.duration = 500
                shimmerAnimator?.interpolator = DecelerateInterpolator()
                shimmerAnimator?.repeatCount = ValueAnimator.INFINITE
                shimmerAnimator?.addUpdateListener(TextInvalidateListener(messageText))
            }

            shimmerAnimator?.target = span
            shimmerAnimator?.start()
        }
    }

    private fun stopShimmer() {
        // Only a running animator is cancelled and dropped, so the next start builds a fresh one.
        val shimmerAnimator = shimmerAnimator
        if (shimmerAnimator != null && shimmerAnimator.isRunning()) {
            shimmerAnimator.cancel()
            this.shimmerAnimator = null
        }
    }
}
