/*
 * Carries a PK id, a status code and a PKSettleEntity, all three public and read-only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity

class PKSettleEvent(val pkId: Long, val pkStatus: Int, val pkSettleEntity: PKSettleEntity)
