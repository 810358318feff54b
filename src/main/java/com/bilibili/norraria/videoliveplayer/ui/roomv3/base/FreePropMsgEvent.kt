/*
 * Data class carrying one LatiaoMsg, so its equality follows that message's equals.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg

data class FreePropMsgEvent(val msg: LatiaoMsg)
