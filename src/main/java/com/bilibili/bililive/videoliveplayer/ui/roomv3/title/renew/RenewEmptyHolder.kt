/*
 * Shows the shared placeholder layout when a renewal list is empty. The nested factory inflates
 * the layout and wraps it in a holder, bindItem fills in the empty-state image and text, and a
 * click on the row runs the bound item's retry callback.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.title.renew

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ResourceIds2
import com.bilibili.norraria.skadapter.EmptyItem
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.bililive.skadapter.PlaceHolderLayouts
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * 续费列表为空时的占位项，点击后执行 item 的重试回调
 */
class RenewEmptyHolder(itemView: View) : ItemViewHolder<EmptyItem>(itemView) {
    override fun bindItem(item: EmptyItem) {
        with(itemView) {
            (findViewById(ResourceIds2.ViewIds.image) as ImageView).setImageResource(ResourceIds2.DrawableIds.ic_empty_cute_girl_box)
            (findViewById(ResourceIds2.ViewIds.text) as TintTextView).setText(ResourceIds2.StringIds.live_title_renewal_empty)
            // A new listener is set on every bind, so a recycled row always retries for the item
            // bound last. A null retryFun makes the click do nothing.
            setOnClickListener(RenewEmptyClickListener(item))
        }

    }

    class RenewEmptyHolderFactory : ItemDelegate<EmptyItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyItem> {
            val view = parent.inflate2(
                    PlaceHolderLayouts.LayoutRes2.bili_live_default_place_holder)
            return RenewEmptyHolder(view)
        }
    }

    class RenewEmptyClickListener(private val item: EmptyItem) : View.OnClickListener {
        override fun onClick(v: View?) {
            item.retryFun?.invoke()
        }
    }
}
