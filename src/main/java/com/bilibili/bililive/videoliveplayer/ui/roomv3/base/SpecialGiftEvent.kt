package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomSpecialGift

/**
 * Wraps a non-null NorraRiaRoomSpecialGift in a read-only property named data.
 */
class SpecialGiftEvent(val data : NorraRiaRoomSpecialGift)
