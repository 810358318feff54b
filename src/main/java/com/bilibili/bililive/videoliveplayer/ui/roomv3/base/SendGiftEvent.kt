package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift

/**
 * Wraps a non-null NorraRiaSendGift in a read-only property of the event.
 */
class SendGiftEvent(val sendGift: NorraRiaSendGift)
