/*
 * Builds and runs a pay mask over the video player: a ConstraintLayout with tips, subtitle, two
 * buttons, badges, a bottom link text and a back view, each looked up by id on first use. Callers
 * inflate it with createLayout, chain the setters to fill or hide views, attach an ActionListener,
 * then call show(). show() refreshes the back view, binds clicks and sets the spacer. Taps go
 * through onClick to the single listener. Screen mode and configuration changes adjust the back
 * view and the system UI.
 */
package com.bilibili.bangumi.ui.widget

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import app.player.setHtmlText
import common.ResourceIds
import app.player.SystemUiHelper

import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode

class PGCPlayerPayLayout : ConstraintLayout, View.OnClickListener {

    /**
     * findViewById runs only on the first read of back, and the found view is cached for every
     * later read.
     */
    private val backViewLazy = lazy { findViewById<View>(ResourceIds.Id.back) }
    private val back: View by backViewLazy

    private val tipsViewLazy = lazy { findViewById<TextView>(ResourceIds.Id.tips) }
    private val tips: TextView by tipsViewLazy

    private val subtitleViewLazy = lazy { findViewById<TextView>(ResourceIds.Id.subtitle) }
    private val subtitle: TextView by subtitleViewLazy

    private val leftButtonLazy = lazy { findViewById<Button>(ResourceIds.Id.left_button) }
    private val leftButton: Button by leftButtonLazy

    private val spaceViewLazy = lazy { findViewById<View>(ResourceIds.Id.space) }
    private val space: View by spaceViewLazy

    private val rightButtonLazy = lazy { findViewById<Button>(ResourceIds.Id.right_button) }
    private val rightButton: Button by rightButtonLazy

    private val bottomTextLazy = lazy { findViewById<TextView>(ResourceIds.Id.bottom_text) }
    private val bottomText: TextView by bottomTextLazy

    private val leftBadgeLazy = lazy { findViewById<TextView>(ResourceIds.Id.left_badge) }
    private val leftBadge: TextView by leftBadgeLazy

    private val rightBadgeLazy = lazy { findViewById<TextView>(ResourceIds.Id.right_badge) }
    private val rightBadge: TextView by rightBadgeLazy

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Setting the mode recomputes the back view at once, so a mode change while the mask is shown
     * takes effect without calling show() again.
     */
    var mScreenMode: PlayerScreenMode? = null
        set(value) {
            field = value
            updateBackVisibility()
        }

    /**
     * A null mode counts as not vertical fullscreen.
     */
    private val isVerticalFullscreen: Boolean
        get() = PlayerScreenMode.VERTICAL_FULLSCREEN == mScreenMode

    /**
     * Stays null until setActionListener is called, and while null, onClick ignores every tap.
     */
    private var listener: PGCPlayerPayLayout.ActionListener? = null

    val isLayoutVisible: Boolean
        get() = visibility == View.VISIBLE

    // Consumes every touch so it does not fall through to the views below.
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    /**
     * Hides the system UI again on a turn to landscape, but only when the context is itself an
     * Activity. Any other context skips this step.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && context is Activity) {
            SystemUiHelper.hideSystemUi(context as Activity)
        }
    }

    /**
     * Matches the tapped view by identity against the cached views. Only the four views bound in
     * bindClickListeners can reach here. The right button passes itself to its callback.
     */
    override fun onClick(v: View) {
        val actionListener = listener ?: return
        if (v === leftButton) {
            actionListener.onLeftButtonClick()
        }
        if (v === rightButton) {
            actionListener.onRightButtonClick(v)
        }
        if (v === bottomText) {
            actionListener.onBottomTextClick()
        }
        if (v === back) {
            actionListener.onBackClick()
        }
    }

    /**
     * The back view shows in landscape whatever the mode. In portrait it shows only with
     * VERTICAL_FULLSCREEN. For example, portrait with a null mode gives GONE.
     */
    private fun updateBackVisibility() {
        val visible =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE || isVerticalFullscreen
        back.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Runs on every show(). Setting the same listener again just replaces it.
     */
    private fun bindClickListeners() {
        bottomText.setOnClickListener(this)
        leftButton.setOnClickListener(this)
        rightButton.setOnClickListener(this)
        back.setOnClickListener(this)
    }

    /**
     * Null or empty text hides the tips view and leaves its old text in place. Like the other
     * setters, it returns this for chaining.
     */
    fun setTips(tip: String?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(tip).not()) {
            tips.text = tip
            tips.visibility = View.VISIBLE
        } else {
            tips.visibility = View.GONE
        }
        return this
    }

    fun setSubtitle(sub: String?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(sub)) {
            subtitle.visibility = View.GONE
        } else {
            subtitle.visibility = View.VISIBLE
            subtitle.text = sub
        }
        return this
    }

    fun setBottomText(sequence: CharSequence?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(sequence)) {
            bottomText.visibility = View.GONE
        } else {
            bottomText.visibility = View.VISIBLE
            // The text is passed as a format argument to the string resource, and the result is
            // rendered as HTML.
            val text = resources.getString(ResourceIds.Strings.bangumi_common_underline_goto, sequence)
            setHtmlText(bottomText, text)
        }
        return this
    }

    fun setLeftButtonText(sequence: CharSequence?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(sequence).not()) {
            leftButton.text = sequence
            leftButton.visibility = View.VISIBLE
        } else {
            leftButton.visibility = View.GONE
        }
        return this
    }

    fun setRightBadge(text: String?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(text)) {
            rightBadge.visibility = View.GONE
        } else {
            rightBadge.visibility = View.VISIBLE
            rightBadge.text = text
        }
        return this
    }

    fun setRightButtonText(sequence: CharSequence?): PGCPlayerPayLayout {
        if (TextUtils.isEmpty(sequence).not()) {
            rightButton.text = sequence
            rightButton.visibility = View.VISIBLE
        } else {
            rightButton.visibility = View.GONE
        }
        return this
    }

    /**
     * Changes only the background. Visibility still depends on setRightButtonText.
     */
    fun setRightButtonBackground(resId: Int): PGCPlayerPayLayout {
        rightButton.setBackgroundResource(resId)
        return this
    }

    /**
     * The back view is recomputed here too, because the orientation may have changed since the
     * mode was last set.
     */
    fun show() {
        updateBackVisibility()
        bindClickListeners()
        // The spacer is shown only when both buttons are already visible, so the button text
        // setters must run before show(). Otherwise the spacer is set to GONE.
        space.setVisibility(View.GONE)
        // Example: if the left button is visible and the right one is GONE, the spacer stays GONE.
        if (leftButton.visibility == View.VISIBLE) {
            if (rightButton.visibility == View.VISIBLE) {
                space.setVisibility(View.VISIBLE)
            }
        }
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setActionListener(listener: PGCPlayerPayLayout.ActionListener): PGCPlayerPayLayout {
        this.listener = listener
        return this
    }

    interface ActionListener {
        fun onBackClick()

        fun onBottomTextClick()

        fun onLeftButtonClick()

        fun onRightButtonClick(btnRightPay: View)
    }

    /**
     * Gives empty bodies for all four callbacks, so a caller overrides only the ones it needs.
     */
    open class ActionListenerAdapter : ActionListener {
        override fun onBackClick() {}

        override fun onBottomTextClick() {}

        override fun onLeftButtonClick() {}

        override fun onRightButtonClick(btnRightPay: View) {}
    }

    companion object Factory {
        @JvmStatic
        fun createLayout(context: Context, parent: ViewGroup): PGCPlayerPayLayout {
            val inflater = LayoutInflater.from(context)
            return (inflater.inflate(ResourceIds.Layout.bangumi_widget_player_pay_mask, parent, false) as PGCPlayerPayLayout).apply {
                isClickable = true
            }
        }
    }
}
