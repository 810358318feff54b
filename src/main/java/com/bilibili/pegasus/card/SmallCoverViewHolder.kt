/*
 * Shared small-cover holder that binds a cover, an HTML title and a description. On tap it
 * navigates through actionHelper and then passes its position to the channel callback, in that
 * order.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.ImageView
import app.player.AppResources4
import app.player.ChannelCallbackRegistry
import app.player.setTextOrHide
import com.bilibili.app.comm.list.common.widget.HtmlTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCardHolder

class SmallCoverViewHolder(itemView: View) : BaseCardHolder<SmallCoverItem>(itemView),
    ChannelCallbackRegistry {
    private val titleView: HtmlTintTextView = itemView.findViewById(AppResources4.IdRes2.title)
    private val coverView: ScalableImageView = itemView.findViewById(AppResources4.IdRes2.cover)
    private val descView: TintTextView = itemView.findViewById(AppResources4.IdRes2.desc)

    /**
     * This is lateinit and must be assigned before the first tap, or the click handler throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var listener: ChannelCallbackRegistry.Callback

    override fun bindData() {
        ImageLoader.getInstance().loadImage(item.cover, coverView as ImageView)
        titleView.setHtmlText(item.title, AppResources4.StringIds.theme_color_pink)
        // Visibility is set in both branches because a reused holder may keep GONE from an earlier
        // blank title.
        if (item.title.isNullOrBlank()) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
        }
        descView.setTextOrHide(item.desc)
    }

    init {
        // item is read at tap time, so the tap acts on whatever item was bound most recently.
        itemView.setOnClickListener {
            actionHelper?.jumpToUri(itemView.context, item)
            if (isExposable) {
                listener.onResult(position)
            }
        }
    }

    /**
     * This always returns true, so every tap reports its position.
     */
    val isExposable: Boolean
        get() = true

}
