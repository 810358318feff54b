/*
 * Wraps one LiveChatMessage, and as a plain class its equality is by reference.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LiveChatMessage

class InteractionMsgEvent(val msg: LiveChatMessage)
