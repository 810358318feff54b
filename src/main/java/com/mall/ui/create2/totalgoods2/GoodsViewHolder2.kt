/*
 * Fills one goods row by loading the item thumbnail into the image view and writing a one-line
 * price.
 */
package com.mall.ui.create2.totalgoods2

import android.view.View
import android.widget.TextView
import app.player.FormatUtils
import app.player.ResourceIds10
import com.bilibili.lib.image.ScalableImageView
import com.mall.base.ImageLoader
import com.mall.domain.create.submit.GoodslistItemBean
import com.mall.ui.base.BaseViewHolder

class GoodsViewHolder2(itemView: View) : BaseViewHolder(itemView) {

    private val itemImage: ScalableImageView = itemView.findViewById(ResourceIds10.IdRes2.item_img)
    private val itemPrice: TextView = itemView.findViewById(ResourceIds10.IdRes2.item_price)

    fun bind(bean: GoodslistItemBean?) {
        // A null bean returns without touching the views, so a reused row keeps what it last
        // showed.
        bean?.let {
            ImageLoader.loadImage(it.itemsThumbImg, itemImage)
            // The text joins priceRestShowText, priceSymbol and priceShowReal, with priceShowReal
            // passed through formatDecimalRoundDown at 2 places.
            itemPrice.text = it.priceRestShowText + it.priceSymbol + FormatUtils.formatDecimalRoundDown(it.priceShowReal, 2)
        }
    }
}
