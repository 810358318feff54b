/*
 * Carries a PK id, a status code and a PKProcessEntity, all three public and read-only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKProcessEntity

class PKProcessEvent(val pkId: Long, val pkStatus: Int, val pkProcessEntity: PKProcessEntity)
