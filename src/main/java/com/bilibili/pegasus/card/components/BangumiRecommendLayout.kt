package com.bilibili.pegasus.card.components

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

/** One recommended entry of a card: its cover (with a corner badge), title and description. */
class BangumiRecommendLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val cover = StaticImageView(context)
    private val badge = TextView(context)
    private val title = TextView(context)
    private val description = TextView(context)

    init {
        orientation = VERTICAL
        val coverFrame = FrameLayout(context)
        coverFrame.addView(cover, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        badge.setTextColor(0xFFFFFFFF.toInt())
        badge.visibility = View.GONE
        coverFrame.addView(badge, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        addView(coverFrame, LayoutParams(LayoutParams.MATCH_PARENT, (resources.displayMetrics.density * 140).toInt()))
        title.maxLines = 1
        addView(title)
        description.maxLines = 1
        addView(description)
    }

    fun setCover(url: String?) = ImageLoader.getInstance().loadImage(url, cover)

    fun setTitle(text: CharSequence?) {
        title.text = text
    }

    fun setDescription(text: CharSequence?) {
        description.text = text
    }

    fun setBadge(text: CharSequence?) {
        badge.text = text
        badge.visibility = View.VISIBLE
    }

    fun setBadgeColor(@ColorRes color: Int) = badge.setBackgroundColor(ContextCompat.getColor(context, color))

    fun hideBadge() {
        badge.visibility = View.GONE
    }
}
