/*
 * Shows the smallCoverV6 card with a cover image, an HTML title and one description line. A tap on
 * the card navigates through actionHelper, then reports the holder's position to the channel
 * callback in listener.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.AppResources4
import app.player.ChannelCallbackRegistry
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.app.comm.list.common.widget.HtmlTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

class SmallCoverV6Card : BaseCard<SmallCoverV6Card.SmallCoverV6ViewHolder, SmallCoverItem>() {
    override val viewType: Int get() {
        return CardTypes2.smallCoverV6()
    }

    /**
     * The holder implements ChannelCallbackRegistry, so whoever creates it must assign listener
     * before the first tap.
     */
    class SmallCoverV6ViewHolder(itemView: View) : BaseCardHolder<SmallCoverItem>(itemView),
        ChannelCallbackRegistry {
        private val coverView: StaticImageView = findView(AppResources4.IdRes2.cover)
        private val titleView: HtmlTintTextView = findView(AppResources4.IdRes2.title)
        private val desc1View: TintTextView = findView(AppResources4.IdRes2.desc_1)

        /**
         * This is lateinit, so a tap before assignment throws
         * UninitializedPropertyAccessException.
         */
        override lateinit var listener: ChannelCallbackRegistry.Callback

        override fun bindData() {
            ImageLoader.getInstance().loadImage(item.cover, coverView as ImageView)
            // The title is rendered as HTML with the theme pink color resource.
            titleView.setHtmlText(item.title, AppResources4.StringIds.theme_color_pink)
            // The title view is explicitly shown again when the title is non-blank, because a
            // reused holder may still have it set to GONE.
            if (item.title.isNullOrBlank()) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
            }
            desc1View.setTextOrHide(item.desc1)
        }

        /**
         * The click listener reads item and listener at tap time, so both may be set after
         * construction.
         */
        init {
            itemView.setOnClickListener {
                actionHelper?.jumpToUri(itemView.context, item as BasicIndexItem)
                // isExposable always returns true, so every tap reaches listener.onResult after
                // navigation.
                if (isExposable) {
                    // position is the holder's position when the tap happens.
                    listener.onResult(position)
                }
            }
        }

        val isExposable: Boolean
            get() = true
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverV6ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_small_cover_v6,
                parent,
                false
            )
            return SmallCoverV6ViewHolder(view)
        }
    }
}
