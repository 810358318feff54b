/*
 * Shows a feed card that is a single cover picture. The card reports its view type from
 * CardTypes2, and its companion inflates the cover-only layout into a holder that hides the
 * placeholder on bind and loads the item's cover into one image view.
 */
package com.bilibili.pegasus.card

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AppResources4
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

class CoverOnlyCard: BaseCard<CoverOnlyCard.CoverOnlyViewHolder, CoverOnlyItem>() {

    override val viewType: Int get() {
        return CardTypes2.coverOnly2New()
    }

    class CoverOnlyViewHolder(itemView: View) : BaseCardHolder<CoverOnlyItem>(itemView) {
        private var background: StaticImageView
        init {
            background = itemView.findViewById(AppResources4.IdRes2.background)
        }

        override fun bindData() {
            setPlaceholderVisible(false)
            // A null or empty cover skips the load and leaves the image view as it was.
            if (!TextUtils.isEmpty(item.cover)) {
                ImageLoader.getInstance().loadImage(item.cover, background)
            }
        }
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): CoverOnlyViewHolder {
            // Passing the parent with attachToRoot false lets the layout params resolve against
            // it, and returns the inflated view without adding it to the parent.
            return CoverOnlyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    AppResources4.LayoutIds.bili_card_v2_cover_only, parent,
                    false
                )
            )
        }
    }
}
