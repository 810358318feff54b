package com.bilibili.pegasus.card.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.dpToPx
import com.bilibili.lib.image.ImageLoader

/**
 * A card's recommend-reason bar: an optional left icon, the reason text and, for a linked
 * reason, a right arrow. Its background follows the tags' bg styles: 1 fills, 2 draws only the
 * border, 3 fills and draws the border; any other style draws none.
 */
open class RecommendBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    private val leftIcon = ImageView(context)
    private val reasonView = TextView(context)
    private val rightIcon = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val iconSize = 14f.dpToPx()
        addView(leftIcon, LayoutParams(iconSize, iconSize))
        reasonView.textSize = 11f
        reasonView.maxLines = 1
        addView(reasonView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        rightIcon.text = ">"
        addView(rightIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** rightIconType 0 shows no arrow; any other type shows it. */
    fun setStyle(bgColor: Int, borderColor: Int, bgStyle: Int, rightIconType: Int) {
        background = if (bgStyle in 1..3) GradientDrawable().apply {
            cornerRadius = 2f.dpToPx().toFloat()
            if (bgStyle != 2) setColor(bgColor)
            if (bgStyle != 1) setStroke(1f.dpToPx(), borderColor)
        } else null
        rightIcon.visibility = if (rightIconType == 0) View.GONE else View.VISIBLE
    }

    /** A blank url hides the icon. */
    fun setLeftIcon(url: String?) {
        if (url.isNullOrBlank()) {
            leftIcon.visibility = View.GONE
        } else {
            leftIcon.visibility = View.VISIBLE
            ImageLoader.getInstance().loadImage(url, leftIcon)
        }
    }

    fun setRecommendReason(text: CharSequence?) {
        reasonView.text = text
    }

    fun setRecommendReasonColor(color: Int) {
        reasonView.setTextColor(color)
        rightIcon.setTextColor(color)
    }
}
