/*
 * Shows one followed anchor as a compact avatar row. The init block inflates its layout into this
 * view, and bindCard fills in the face, name, area and certification badge from a home-page card.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import app.player.R
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.ui.utils.NoticeTextUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintLinearLayout
import kotlinx.android.synthetic.main.bili_live_item_my_attention_avatar.view.*

class MyAttentionAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TintLinearLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.bili_live_item_my_attention_avatar, this)
    }

    fun bindCard(card: NorraRiaHomePage.Card?) {
        ImageLoader.getInstance().loadImage(card?.anchorFace, face)
        // A null card or null name binds an empty string. truncateText is given a limit of 10 for
        // both the name and the area.
        name.text = NoticeTextUtils.truncateText(card?.anchorName ?: "", 10)
        area.text = NoticeTextUtils.truncateText(card?.areaName ?: "", 10)
        // 0: official certification, 1: enterprise certification
        when (card?.officalVerify) {
            0 -> {
                authentication.visibility = View.VISIBLE
                authentication.setImageResource(R.drawable.live_ic_certification_official)
            }
            1 -> {
                authentication.visibility = View.VISIBLE
                authentication.setImageResource(R.drawable.live_ic_certification_enterprise)
            }
            else -> {
                // Any other officalVerify value, including the null from a null card, hides the
                // badge with GONE so it takes no space.
                authentication.visibility = View.GONE
            }
        }
    }
}
