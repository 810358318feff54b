/*
 * Declares a callback that reports the selected channel, which may be null, and whether it is
 * subscribed.
 */
package com.bilibili.pegasus.channel.detail

import com.bilibili.pegasus.api.model.ChannelDataItem

interface ChannelSelectionListener {
    fun onSelectionChanged(channel: ChannelDataItem?, subscribed: Boolean)
}
