package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift

/** A gift was sent. */
class LiveRoomSendGiftSuccessEvent(val gift: NorraRiaSendGift)
