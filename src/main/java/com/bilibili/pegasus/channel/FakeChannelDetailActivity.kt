package com.bilibili.pegasus.channel

import com.bilibili.pegasus.channel.detail.ChannelDetailActivity

/**
 * The channel page under its route names (bilibili://tag/:tagId/, bilibili://pegasus/channel/:tagId/):
 * the tag's id, name and source page come as the route's extras.
 */
class FakeChannelDetailActivity : ChannelDetailActivity()
