/*
 * Shows a live notice as a banner that slides from the right edge of the screen to past the left
 * edge. show stores the notice, then applies its head icon, background color, duration and
 * highlighted text from the notice's fullConfig before starting an ObjectAnimator on the progress
 * property. That animator drives setProgress linearly from 0 to 1, and when it ends or is
 * cancelled the animListener is told.
 */
package com.bilibili.bilibililive.ui.common.widget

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
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.DensityUtils2
import app.player.HighlightTextUtil
import app.player.ResourceIds3
import app.player.ResourceIds3.LayoutIds
import app.player.ResourceIds3.ViewIds

import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.lib.image.ImageLoader
import com.facebook.drawee.view.SimpleDraweeView

class StreamFullScreenNoticeView : RelativeLayout {


    private var notice: StreamLiveNotice? = null
    private var durationMs: Long = 0
    private lateinit var headIcon: SimpleDraweeView
    private lateinit var tvContent: TextView

    var animListener: OnAnimationFinishListener? = null

    private var progressAnimator: ObjectAnimator? = null
    /**
     * Screen width in pixels, used as the start position and part of the distance travelled;
     * refreshed on configuration change.
     */
    private var screenWidth = 0

    /**
     * Extra width beyond the text itself, added in resizeToText.
     */
    private val horizontalPadding = DensityUtils2.dp(context, 87f)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        val root = inflate(context, LayoutIds.live_stream_layout_player_notice_panel_in_player, this)
        headIcon = root.findViewById(ViewIds.head_icon)
        tvContent = root.findViewById(ViewIds.content)
        screenWidth = DensityUtils2.screenWidth(context)
    }


    private fun resizeToText(text: CharSequence) {
        try {
            // Width is the single-line desired width of the styled text plus horizontalPadding;
            // any exception, such as missing layout params, is swallowed and the width stays
            // unchanged.
            val textWidth = Layout.getDesiredWidth(text, tvContent.paint).toInt()
            val layoutParams = layoutParams
            layoutParams.width = textWidth + horizontalPadding
            setLayoutParams(layoutParams)
        } catch (e: Exception) {
        }

    }

    private fun applyBackground() {
        val color = LayoutStyleUtil.parseColor(notice?.fullConfig?.bgColor)
        // A transparent parse result is treated as no color, so the layout's own background color
        // stays.
        if (color != Color.TRANSPARENT) {
            val bg = tvContent.background as GradientDrawable
            bg.setColor(color)
        }
    }

    private fun loadHeadIcon() {
        ImageLoader.getInstance().loadImageWithPlaceholder(notice?.fullConfig?.headIcon, headIcon, ResourceIds3.DrawableIds.live_transparent_img_placeholder)
    }

    private fun updateText() {
        val text = notice?.msgSelf
        val contentColor = LayoutStyleUtil.normalizeColor(notice?.fullConfig?.highlightColor)
        val normalColor = LayoutStyleUtil.normalizeColor(notice?.fullConfig?.normalColor)
        val highlightText = HighlightTextUtil.highlightTemplateHex(text, contentColor, normalColor)
        resizeToText(highlightText)
        tvContent.text = highlightText
    }

    private fun computeDuration() {
        var duration = notice?.fullConfig?.duration
        // Duration is in seconds; a missing or non-positive value falls back to 8, giving 8000 ms,
        // while 5 gives 5000 ms.
        if (duration == null || duration <= 0) duration = 8

        durationMs = duration * 1000L
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        screenWidth = DensityUtils2.screenWidth(context)
    }

    // Called through reflection by the "progress" ObjectAnimator.
    @Keep
    fun setProgress(progress: Float) {
        // Moves x from screenWidth at progress 0 to minus width at 1, so the banner starts just
        // off the right edge and ends just off the left. With screenWidth 1080 and width 400,
        // progress 0.5 gives offsetX -740 and x 340.
        val offsetX = (0 - width - screenWidth) * progress

        x = screenWidth + offsetX
    }

    fun show(noticeMsg: StreamLiveNotice) {
        // The notice must be stored first, since every helper below reads it; computeDuration also
        // has to run before the animator takes durationMs.
        this.notice = noticeMsg
        loadHeadIcon()
        applyBackground()
        computeDuration()
        updateText()
        visibility = View.VISIBLE
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f)
        progressAnimator?.duration = durationMs
        progressAnimator?.interpolator = LinearInterpolator()

        progressAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                animListener?.onAnimationFinished()
            }

            override fun onAnimationCancel(animation: Animator?) {
                animListener?.onAnimationFinished()
            }
        })
        progressAnimator?.start()
    }
}
