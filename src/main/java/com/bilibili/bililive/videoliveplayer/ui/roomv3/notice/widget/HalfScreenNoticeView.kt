/*
 * Shows a notice as a panel that slides down from above its own height and then scrolls the notice
 * text in an AutoScrollTextView. showNotice binds the icon, colors, scroll duration and text from
 * the notice's halfConfig. It then either slides in, with scrolling starting when the slide ends,
 * or, if the panel is already visible, restarts the scroll directly. isHidden tracks whether the
 * panel is on screen, and isPaused blocks new slides and freezes running ones. When the scroll
 * completes the listener gets onDisplayed, while hideNotice cancels the scroll and slides the
 * panel out to GONE.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import player.R
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.LiveRoomNoticeViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

internal class HalfScreenNoticeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : BaseNoticeView(context, attrs, defStyleAttr), AutoScrollTextView.CompleteListener {

    private lateinit var headIcon: SimpleDraweeView
    private lateinit var tvContent: AutoScrollTextView
    private lateinit var rootView: RelativeLayout
    /**
     * Flips only when a slide finishes, so during an animation it still holds the previous state.
     */
    private var isHidden = true
    /**
     * When true, slideIn and slideOut return at once and running slides stop moving the panel.
     */
    private var isPaused = false

    companion object {
        const val DURATION_POPUP = 250L
    }

    init {
        initViews()
    }

    /**
     * Built by bindContentText and read when scrolling starts; null falls back to an empty string.
     */
    private var contentText: CharSequence? = ""

    private fun initViews() {
        // Inflating with a parent returns that parent, so rootView is this view itself.
        rootView = RelativeLayout.inflate(context, R.layout.bili_live_layout_notice_panel, this) as RelativeLayout
        headIcon = rootView.findViewById(R.id.head_icon) as SimpleDraweeView
        tvContent = rootView.findViewById(R.id.content) as AutoScrollTextView
        // This view hears when scrolling ends and handles its own clicks through
        // BaseNoticeView.onClick.
        tvContent.setOnComplete(this)
        setOnClickListener(this)
    }

    override fun showNotice(noticeMsg: LiveNotice) {
        // super must run first so noticeMsg holds the new notice before the bind steps read it.
        super.showNotice(noticeMsg)
        bindHeadIcon()
        applyBackgroundColor()
        applyScrollDuration()
        bindContentText()

        if (isHidden) {
            slideIn()
        } else {
            tvContent.startScroll(contentText ?: "")
        }
    }

    fun hideNotice() {
        if (!isHidden) {
            tvContent.cancelScroll()
            slideOut()
        }
    }

    private fun applyBackgroundColor() {
        rootView.setBackgroundColor(LiveRoomNoticeViewModel.getColor(noticeMsg?.halfConfig?.bgColor))
    }

    private fun bindHeadIcon() {
        val headIconUrl = noticeMsg?.halfConfig?.headIcon
        // INVISIBLE rather than GONE keeps the icon's space in the layout.
        if (headIconUrl.isNullOrEmpty()) {
            headIcon.visibility = View.INVISIBLE
        } else {
            ImageLoader.getInstance().loadImageWithPlaceholder(headIconUrl, headIcon, R.drawable.live_transparent_img_placeholder)
            headIcon.visibility = View.VISIBLE
        }
    }

    private fun bindContentText() {
        // Own-room notices use msgSelf; all others, including a null notice, use msgCommon.
        val msg = if ((noticeMsg?.isSelfRoom() == true)) noticeMsg?.msgSelf else noticeMsg?.msgCommon
        val highlight = LiveRoomNoticeViewModel.getColorString(noticeMsg?.halfConfig?.highlightColor)
        contentText = NoticeTextUtils.buildColoredText(msg, highlight, LiveRoomNoticeViewModel.getColorString(noticeMsg?.halfConfig?.normalColor))
    }

    private fun applyScrollDuration() {
        // Duration is in seconds: a missing or non-positive value becomes 8, so both 8 and -3 give
        // 8000 ms.
        var duration: Int = noticeMsg?.halfConfig?.duration ?: 8
        if (duration <= 0) duration = 8
        tvContent.setAnimDuration(1000L * duration)
    }

    private fun slideIn() {
        if (isPaused) return
        visibility = View.VISIBLE
        // Starts one panel height above, e.g. -120f for a 120 px panel, and moves to 0; before
        // layout the height is 0, so nothing visibly moves.
        ValueAnimator.ofFloat(-rootView.height.toFloat(), 0F).apply {
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (!isPaused) rootView.translationY = animation.animatedValue as Float
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // If paused mid-slide, isHidden stays true and scrolling never starts, so the
                    // next showNotice slides in again.
                    if (!isPaused) {
                        isHidden = false
                        tvContent.startScroll(contentText ?: "")
                    }
                }
            })
            duration = DURATION_POPUP
            start()
        }
    }

    private fun slideOut() {
        if (isPaused) return
        ValueAnimator.ofFloat(0F, -rootView.height.toFloat()).apply {
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (!isPaused) rootView.translationY = animation.animatedValue as Float
                }
            })
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Unlike slide-in, this runs even when paused, so the panel still ends hidden
                    // and GONE.
                    isHidden = true
                    visibility = View.GONE
                }
            })
            duration = DURATION_POPUP
            start()
        }
    }

    /**
     * Called by the text view when its scroll ends; the panel stays shown until hideNotice.
     */
    override fun onComplete() {
        animListener?.onDisplayed()
    }

    override fun hideIfNotGuard() {
        animListener?.onDismissed()
    }
}
