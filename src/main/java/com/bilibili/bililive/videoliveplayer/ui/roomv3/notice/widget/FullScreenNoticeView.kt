/*
 * Shows a LiveNotice as a panel with a head icon, an optional tail icon, coloured text and a
 * background, then slides it across the screen from right to left. showNotice first stores the
 * notice through the base class, then configures each part from noticeMsg. It sizes the panel to
 * the text and starts a linear "progress" animator whose length comes from the notice config. The
 * animator's end reports onDisplayed to animListener, and its cancellation reports onDismissed.
 * hide cancels the animation, parks the view at the screen's right edge and removes it from
 * layout. screenWidth is refreshed on configuration changes, so the slide spans the current screen
 * width.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.annotation.Keep
import android.text.Layout
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.player.DensityUtils2
import common.R
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.LiveNotice
import com.bilibili.bililive.videoliveplayer.ui.roomv3.notice.LiveRoomNoticeViewModel
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import android.widget.TextView

class FullScreenNoticeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = -1
) : BaseNoticeView(context, attrs, defStyle) {

    private lateinit var headIcon: SimpleDraweeView
    private lateinit var tailIcon: SimpleDraweeView
    private lateinit var tvContent: TextView

    private var animator: ObjectAnimator? = null
    private var durationMs: Long = 0

    private var screenWidth = 0
    private val padding = DensityUtils2.dp(context, 10.0f)
    /**
     * Right padding of the text when the notice is clickable; it leaves room for the tail icon,
     * which is shown only in that case.
     */
    private val clickPadding = DensityUtils2.dp(context, 48.0f)

    /**
     * Added to the text width in fitWidth; tailWidth is used when the tail icon is visible.
     */
    private val noTailWidth = DensityUtils2.dp(context, 87.0f)
    private val tailWidth = DensityUtils2.dp(context, 130.0f)

    init {
        initViews()
    }

    private fun initViews() {
        val root = inflate(context, R.layout.bili_live_layout_player_notice_panel_in_player, this)
        headIcon = root.findViewById(R.id.head_icon)
        tailIcon = root.findViewById(R.id.tail_icon)
        tvContent = root.findViewById(R.id.content)

        screenWidth = DensityUtils2.getScreenWidth(context)
        // The view handles its own clicks, so the base class has to supply the click callback.
        setOnClickListener(this)
    }

    private fun applyBackground() {
        val color = LiveRoomNoticeViewModel.getColor(noticeMsg?.fullConfig?.bgColor)
        // A transparent result keeps the layout's own background; any other colour is set on it,
        // which requires that background to be a GradientDrawable.
        if (color != Color.TRANSPARENT) {
            val background = tvContent.background
            (background as GradientDrawable).setColor(color)
        }
    }

    private fun loadHeadIcon() {
        ImageLoader.getInstance().loadImageWithPlaceholder(noticeMsg?.fullConfig?.headIcon, headIcon, R.drawable.live_transparent_img_placeholder)
    }

    private fun updateTailIcon() {
        // Only true shows the tail icon; a false or null clickable flag hides it.
        if (noticeMsg?.clickable == true) {
            tvContent.setPadding(tvContent.paddingLeft, tvContent.paddingTop, clickPadding, tvContent.paddingBottom)
            tailIcon.visibility = View.VISIBLE
            ImageLoader.getInstance().loadImageWithPlaceholder(noticeMsg?.fullConfig?.tailIcon, tailIcon, R.drawable.live_transparent_img_placeholder)
        } else {
            tvContent.setPadding(tvContent.paddingLeft, tvContent.paddingTop, padding, tvContent.paddingBottom)
            tailIcon.visibility = View.GONE
        }
    }

    private fun bindText() {
        // A notice for the viewer's own room uses msgSelf, and any other notice uses msgCommon; a
        // null notice gives null content.
        val content = if (noticeMsg?.isSelfRoom() == true) {
            noticeMsg?.msgSelf
        } else {
            noticeMsg?.msgCommon
        }

        val highlightColor = LiveRoomNoticeViewModel.getColorString(noticeMsg?.fullConfig?.highlightColor)
        val normalColor = LiveRoomNoticeViewModel.getColorString(noticeMsg?.fullConfig?.normalColor)
        val sequence = NoticeTextUtils.buildColoredText(content, highlightColor, normalColor)
        // fitWidth reads the tail icon's visibility, so updateTailIcon must run before bindText.
        fitWidth(sequence)
        tvContent.text = sequence
    }

    // Sizes the panel to the text plus room for the icons
    private fun fitWidth(sequence: CharSequence) {
        try {
            val textWidth = Layout.getDesiredWidth(sequence, tvContent.paint).toInt()
            val params = layoutParams
            // Example: a text width of 400 px with the tail shown gives 400 px plus 130 dp
            // converted to pixels.
            params.width = if (tailIcon.visibility == View.VISIBLE) textWidth + tailWidth else textWidth + noTailWidth
            layoutParams = params
        } catch (ignored: Exception) {

        }
    }

    private fun updateDuration() {
        // A missing, zero or negative duration becomes 8 seconds; a duration of 5 gives 5000 ms.
        var duration = noticeMsg?.fullConfig?.duration ?: 8
        if (duration <= 0) {
            duration = 8
        }
        durationMs = duration * 1000L
    }

    override fun showNotice(noticeMsg: LiveNotice) {
        super.showNotice(noticeMsg)

        // The order matters: the tail icon's visibility is set before bindText measures the width,
        // and the duration is set before the animator is built.
        loadHeadIcon()
        updateTailIcon()
        applyBackground()
        updateDuration()
        bindText()

        visibility = View.VISIBLE
        // Listeners are removed first, so cancelling the previous animator does not report
        // onDismissed for the notice being replaced.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f)
        animator?.duration = durationMs
        animator?.interpolator = LinearInterpolator()
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                animListener?.onDismissed()
            }

            override fun onAnimationEnd(animation: Animator?) {
                animListener?.onDisplayed()
            }
        })
        animator?.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        screenWidth = DensityUtils2.getScreenWidth(context)
    }

    fun hideIfNotGuard() {
        // Only an explicit false from isGuard hides the panel; a null notice gives null and leaves
        // it shown.
        if (noticeMsg?.isGuard() == false) {
            hide()
        }
    }

    fun hide() {
        // Cancelling reports onDismissed through the animator's listener unless showNotice has
        // already detached it.
        animator?.cancel()
        x = screenWidth.toFloat()
        visibility = View.GONE
    }

    // Driven by the "progress" animator: slides from the screen's right edge until fully off the left
    @Keep
    fun setProgress(progress: Float) {
        // Example with screenWidth 1080 and width 600: progress 0 gives x 1080, 0.5 gives 240, and
        // 1 gives -600, which is fully off the left edge.
        x = screenWidth - (screenWidth + width) * progress
    }
}
