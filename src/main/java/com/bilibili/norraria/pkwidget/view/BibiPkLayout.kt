/*
 * Builds the PK widget by reading the isLand styled attribute, inflating the landscape or portrait
 * layout into itself and caching its child views, all inside the constructor. The public methods
 * then act on those children: theme and countdown calls go to the theme layout, and vote updates
 * go to the progress bar, whose resulting status picks the victory icon. showPunish and hidePunish
 * switch the mask, label tint, punish label and theme background between two states.
 */
package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.player.ResourceIds5
import com.bilibili.norraria.pkwidget.widget.BibiCountdownView

class BibiPkLayout : LinearLayout {

    /**
     * Assigned only in initViews, so both layout variants must contain every id looked up there.
     */
    private lateinit var mPkProgressBar: PKProgressBar
    private lateinit var mPkThemeLayout: PkThemeLayout
    private lateinit var mPkLabel: ImageView
    private lateinit var mPkPunishLabel: ImageView

    private lateinit var mPkLeftIcon: ImageView
    private lateinit var mPkRightIcon: ImageView

    /**
     * Placeholder that showTheme makes visible exactly when the theme layout is not shown.
     */
    private lateinit var mPerchView: View
    /**
     * Must be read from attrs before initViews runs, because it selects which layout is inflated.
     */
    private var isLand = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds5.StyleableIds.PkLayout)
        isLand = typedArray.getBoolean(ResourceIds5.StyleableIds.PkLayout_isLand, false)
        // The TypedArray is recycled right after the single read, so it must not be used again.
        typedArray.recycle()
        initViews()
    }

    private fun initViews() {
        val layoutId = if (isLand)
            ResourceIds5.LayoutIds.layout_pk_land
        else
            ResourceIds5.LayoutIds.layout_pk_port
        // Passing this as root attaches the inflated children directly to this layout.
        inflate(context, layoutId, this)
        mPkProgressBar = findViewById(ResourceIds5.IdIds.pk_progressBar)
        mPkThemeLayout = findViewById(ResourceIds5.IdIds.pk_theme_layout)
        mPkLabel = findViewById(ResourceIds5.IdIds.pk_label)
        mPkPunishLabel = findViewById(ResourceIds5.IdIds.pk_punish_label)

        mPkLeftIcon = findViewById<ImageView>(ResourceIds5.IdIds.pk_victory_left)
        mPkRightIcon = findViewById<ImageView>(ResourceIds5.IdIds.pk_victory_right)

        mPerchView = findViewById(ResourceIds5.IdIds.perch_view)
    }

    val getPkThemeLayout: PkThemeLayout
        get() = mPkThemeLayout

    fun showTheme(show: Boolean, theme: String?) {
        // INVISIBLE rather than GONE keeps the theme's space reserved while the placeholder is
        // shown.
        mPkThemeLayout.visibility = if (show) View.VISIBLE else View.INVISIBLE
        mPerchView.visibility = if (show) View.GONE else View.VISIBLE
        // The theme text is forwarded even when hiding, so a later showTheme(true, …) call must
        // pass the text again.
        mPkThemeLayout.setThemeContent(theme)
    }

    fun hidePerchView() {
        mPerchView.visibility = View.GONE
    }

    fun setCountdownTime(endTime: Long) {
        mPkThemeLayout.startCountdown(endTime)
    }

    val getCountdownView: BibiCountdownView
        get() = mPkThemeLayout.getCountdownView

    fun setThemeStatus(pkStatus: Int) {
        mPkThemeLayout.setStage(pkStatus)
    }

    fun hideIcons() {
        mPkLeftIcon.visibility = View.GONE
        mPkRightIcon.visibility = View.GONE
    }

    fun updateProgress(leftVotes: Float, rightVotes: Float) {
        mPkProgressBar.updateVotes(leftVotes, rightVotes)
        // The sign of the status picks the icon: below zero shows only the left icon, above zero
        // only the right, and zero hides both.
        val status = mPkProgressBar.pkProgressStatus

        if (status < 0) {
            mPkLeftIcon.visibility = View.VISIBLE
            mPkRightIcon.visibility = View.GONE
        } else if (status > 0) {
            mPkLeftIcon.visibility = View.GONE
            mPkRightIcon.visibility = View.VISIBLE
        } else {
            mPkLeftIcon.visibility = View.GONE
            mPkRightIcon.visibility = View.GONE
        }
    }

    fun showPunish() {
        mPkProgressBar.showMask()
        // mutate() gives this view its own drawable state, so the tint stays off other users of
        // the same resource; the 160-alpha black with SRC_ATOP darkens only the label's drawn
        // pixels.
        mPkLabel.drawable.mutate().setColorFilter(Color.argb(160, 0, 0, 0), PorterDuff.Mode.SRC_ATOP)
        mPkPunishLabel.visibility = View.VISIBLE
        mPkThemeLayout.setBackgroundResource(ResourceIds5.DrawableIds.bg_pk_punish_theme)
    }

    fun resetProgress() {
        mPkProgressBar.startInitAnimation()
    }

    fun hidePunish() {
        // Reverses each change made by showPunish and also hides both victory icons, so they stay
        // hidden until the next updateProgress.
        mPkProgressBar.resetState()
        mPkLabel.drawable.mutate().clearColorFilter()
        mPkPunishLabel.visibility = View.GONE
        mPkThemeLayout.setBackgroundResource(ResourceIds5.DrawableIds.bg_pk_theme)
        mPkLeftIcon.visibility = View.GONE
        mPkRightIcon.visibility = View.GONE
    }
}
