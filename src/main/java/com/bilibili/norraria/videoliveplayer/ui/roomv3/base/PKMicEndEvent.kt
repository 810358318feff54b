/*
 * Carries a PK id, a status code and a PKMicEndEntity, all three public and read-only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMicEndEntity

class PKMicEndEvent(val pkId: Long, val pkStatus: Int, val pkMicEndEntity: PKMicEndEntity)
