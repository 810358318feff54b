package com.bilibili.bililive.videoliveplayer.ui.home.widgets

import android.content.Context
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/**
 * One place of the hour rank: its crown over the anchor's face, then the anchor's name in the
 * place's colour. The face is 48dp, times the place's scale.
 */
class LiveHourRankView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val crown = ImageView(context)
    private val face = CircleImageView(context)
    private val name = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(crown, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(face, LayoutParams(ScreenUtils.dpToPx(context, 48f), ScreenUtils.dpToPx(context, 48f)))
        name.gravity = Gravity.CENTER
        name.maxLines = 1
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setRankColor(@ColorRes color: Int): LiveHourRankView {
        name.setTextColor(ContextCompat.getColor(context, color))
        return this
    }

    fun setCrownIcon(@DrawableRes icon: Int): LiveHourRankView {
        crown.setImageResource(icon)
        return this
    }

    fun setScale(scale: Float): LiveHourRankView {
        val size = (ScreenUtils.dpToPx(context, 48f) * scale).toInt()
        face.layoutParams = face.layoutParams.apply {
            width = size
            height = size
        }
        return this
    }

    fun setCard(card: NorraRiaHomePage.Card) {
        name.text = card.anchorName
        ImageLoader.getInstance().displayImage(card.anchorFace, face)
    }
}
