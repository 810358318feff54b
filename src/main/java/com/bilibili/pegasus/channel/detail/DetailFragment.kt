package com.bilibili.pegasus.channel.detail

import com.bilibili.pegasus.api.model.ChannelDataItem
import com.bilibili.pegasus.channel.ChannelFeedFragment

/**
 * A subscribed channel's page in the channel square's pager: the feed of the channel that its
 * "channel_data" argument gives. The listener hears the channel each time the page is shown to
 * the user.
 */
class DetailFragment : ChannelFeedFragment() {
    private var itemClickListener: ChannelItemClickListener? = null

    private val channel get() = arguments?.getParcelable<ChannelDataItem>("channel_data")

    fun getChannelId(): Long = channel?.id ?: 0L

    fun setItemClickListener(listener: ChannelItemClickListener?) {
        itemClickListener = listener
    }

    fun setVisibleToUser(visible: Boolean) {
        if (visible) {
            channel?.let { itemClickListener?.onItemClick(it) }
        }
    }
}
