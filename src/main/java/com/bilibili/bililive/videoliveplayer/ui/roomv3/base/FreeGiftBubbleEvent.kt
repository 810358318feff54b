/*
 * Wraps a non-null NorraRiaRoomFreeGiftBubble in a read-only property of the event.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomFreeGiftBubble

class FreeGiftBubbleEvent(val giftBubble: NorraRiaRoomFreeGiftBubble)
