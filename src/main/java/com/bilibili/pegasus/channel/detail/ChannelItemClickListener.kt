/*
 * Declares a callback interface that receives a channel item when it is clicked.
 */
package com.bilibili.pegasus.channel.detail

import com.bilibili.pegasus.api.model.ChannelDataItem

interface ChannelItemClickListener {
    fun onItemClick(item: ChannelDataItem)
}
