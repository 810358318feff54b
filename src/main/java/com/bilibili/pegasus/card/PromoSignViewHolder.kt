/*
 * Binds a CoverOnlyItem to a LoginHintImage styled by the item's param. Tapping the card asks the
 * action helper to open the login URI.
 */
package com.bilibili.pegasus.card

import android.net.Uri
import android.view.View
import app.player.AppResources4
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.card.base.BaseCardHolder

class PromoSignViewHolder(itemView: View, private val v1: Boolean) : BaseCardHolder<CoverOnlyItem>(itemView) {
    private var image : LoginHintImage = itemView.findViewById(AppResources4.IdRes2.image)

    init {
        itemView.setOnClickListener {
            getActionHelper()?.jumpToUri(itemView.context, item, Uri.parse("bilibili://login"))
        }
    }

    override fun bindData() {
        // A null, non-numeric or out-of-range param such as "7" gives style 1, while "2" gives 2.
        val style = item.param?.toIntOrNull() ?: 1
        image.style = if (style in 1..3) style else 1
        image.setV1(v1)
        image.loadImage()
    }
}
