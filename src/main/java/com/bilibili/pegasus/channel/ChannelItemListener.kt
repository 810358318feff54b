/*
 * A page host that receives the channel item a user selects.
 */
package com.bilibili.pegasus.channel

import app.player.PageHost
import com.bilibili.pegasus.api.model.ChannelDataItem

interface ChannelItemListener : PageHost {
  fun onChannelItemSelected(channel: ChannelDataItem)
}
