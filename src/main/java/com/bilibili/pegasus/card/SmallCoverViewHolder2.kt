/*
 * Binds a SmallCoverItem onto a card with a cover image, title, description and count badge. A tap
 * anywhere on the card goes to the action helper's jumpToUri with the item bound at tap time.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.player.AppResources4
import app.player.setTextOrHide
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardResources

class SmallCoverViewHolder2(itemView: View) : BaseCardHolder<SmallCoverItem>(itemView) {

    private val title: TintTextView = itemView.findViewById(AppResources4.IdRes2.title)
    private val cover: ScalableImageView = itemView.findViewById(AppResources4.IdRes2.cover)
    private val totalCount: TintTextView = itemView.findViewById(AppResources4.IdRes2.total_count)
    private val desc: TintTextView = itemView.findViewById(AppResources4.IdRes2.desc)

    init {
        itemView.setOnClickListener { getActionHelper()?.jumpToUri(itemView.context, data as BasicIndexItem) }
    }

    override fun bindData() {
        val item = data as SmallCoverItem
        ImageLoader.getInstance().loadImage(item.cover, cover)
        title.setTextOrHide(item.title)
        desc.setTextOrHide(item.desc)
        // titleRightText fills the badge, and titleRightPic picks its background through
        // CardResources.TitleRightPic.backgroundOf; both are set on every bind, so a recycled view
        // carries neither over from an earlier item.
        totalCount.setTextOrHide(item.titleRightText)
        totalCount.setBackgroundResource(CardResources.TitleRightPic.backgroundOf(item.titleRightPic))
    }
}
