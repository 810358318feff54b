package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKEndEntity

/**
 * pkEndEntity is private, so outside code can read only pkId and pkStatus.
 */
class PKEndEvent(val pkId: Long, val pkStatus: Int, private val pkEndEntity: PKEndEntity)
