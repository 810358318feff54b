/*
 * Shows the level slider and a level label in a popup, with separate portrait and landscape
 * layouts. The popup listens to the slider, copies each chosen level into the label and its own
 * level field, then forwards the level to an outer listener. Changing orientation re-inflates the
 * content and restores the remembered level, so the new slider starts at the same stop.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.beauty

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ResourceIds3

class BeautyLevelPopup(private var context: Context, private var portrait: Boolean) : PopupWindow(context), BeautyLevelAdjustView.BeautyLevelChangeListener {

    private var levelView: BeautyLevelAdjustView? = null
    private var levelText: TextView? = null
    private var changeListener: BeautyLevelAdjustView.BeautyLevelChangeListener? = null
    /**
     * -1 means no level yet, so inflateContent has nothing to restore.
     */
    private var level = -1

    init {

        inflateContent()
    }

    fun setPortrait(portrait: Boolean) {
        // Re-inflates only on an actual change, since inflating replaces the slider and label
        // views.
        if (this.portrait != portrait) {
            this.portrait = portrait
            inflateContent()
        }
    }

    private fun inflateContent() {
        contentView = LayoutInflater.from(context).inflate(if (portrait) ResourceIds3.LayoutIds.window_beauty_adjust else ResourceIds3.LayoutIds.window_beauty_adjust_land,
                null)
        levelView = contentView.findViewById(ResourceIds3.ViewIds.adjust_view) as BeautyLevelAdjustView?
        levelText = contentView.findViewById(ResourceIds3.ViewIds.level) as TextView?
        levelView?.setBeautyLevelChangeListener(this)

        // Portrait uses a full-width strip 80dp tall; landscape uses an 80dp-wide strip at full
        // height.
        val w = if (portrait) ViewGroup.LayoutParams.MATCH_PARENT else DensityUtils2.dp(context, 80f)
        val h = if (portrait) DensityUtils2.dp(context, 80f) else ViewGroup.LayoutParams.MATCH_PARENT
        width = w
        height = h
        // Focusable, so the popup takes touches and key events while shown.
        isFocusable = true
        // 点击空白处可以关闭窗口
        setBackgroundDrawable(ColorDrawable(0x00000000))

        if (level != -1) {
            setLevel(level)
        }

    }

    private fun updateLevelText(level: Int) {
        if (level == 0) {
            levelText?.setText(ResourceIds3.StringRes2.close)
        } else {
            // Level 1 shows "50%" and level 2 shows "100%"; level 0 shows the close string
            // instead.
            levelText?.text = (100 * .5f * level).toInt().toString() + "%"
        }
    }

    /**
     * Does not call changeListener, because the slider's setLevel does not notify.
     */
    fun setLevel(level: Int) {
        updateLevelText(level)
        levelView?.setLevel(level)
        this.level = level
    }

    fun setLevelChangeListener(listener: BeautyLevelAdjustView.BeautyLevelChangeListener) {
        changeListener = listener
    }

    /**
     * 0 , 1, 2
     */
    override fun onLevelChanged(level: Int) {
        // Called by the slider on release; it updates the label and stored level before passing
        // the level on.
        updateLevelText(level)
        this.level = level
        if (changeListener != null) {
            changeListener!!.onLevelChanged(level)
        }
    }

    companion object
}
