/*
 * Shows one channel as a text row in a RecyclerView. The click handler is registered once, at
 * construction. It reads whichever item and listener the last bind call stored, so a recycled
 * holder opens the current item's uri and then notifies the current listener.
 */
package com.bilibili.pegasus.channel.detail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.AppResources4
import app.player.setTextOrHide
import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.router.PegasusRouter

class ChannelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The inflated layout's root must be a TextView, or this cast throws.
     */
    private val titleView = itemView as TextView
    private var channelItem: ChannelDataItem? = null
    private var clickListener: ((ChannelDataItem) -> Unit)? = null

    init {
        itemView.setOnClickListener {
            // A click before any bind does nothing, because channelItem is still null.
            channelItem?.let {
                PegasusRouter.openUrl(itemView.context, it.uri)
                clickListener?.invoke(it)
            }
        }
    }

    fun bind(channel: ChannelDataItem, listener: ((ChannelDataItem) -> Unit)?) {
        channelItem = channel
        titleView.setTextOrHide(channel.title)
        clickListener = listener
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): ChannelItemViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(AppResources4.LayoutIds.bili_channel_item_detail_related, parent, false)
            return ChannelItemViewHolder(itemView)
        }
    }
}
